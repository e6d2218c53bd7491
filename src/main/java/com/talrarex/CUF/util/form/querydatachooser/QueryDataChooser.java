package com.talrarex.CUF.util.form.querydatachooser;

/**
 * Marks a class that a query data chooser may use.
 */
public interface QueryDataChooser {
}
