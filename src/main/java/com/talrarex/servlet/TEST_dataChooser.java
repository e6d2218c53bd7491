/*
 * Implements the two methods the servlet's reflective path invokes by name, returning thirty fixed
 * rows and a fixed total. It also checks whether the query criterion matches one of its sample
 * words.
 */
package com.talrarex.servlet;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TEST_dataChooser implements DataChooser {
	
	String[] tab = {" ","a","as","asd","asdf","asdfg","asdfgh","asdfghj","asdfghjk","asdfghjkl"};

        @Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		// Reports 2 whatever the criteria.
		return 2;
	}

       	@Override
	public List<Map<String, String>> getDataChooserResult(int start,
			int limit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> results = new ArrayList<Map<String,String>>();
		
		// Ignores paging, sorting and criteria; i%8 cycles through indices 0 to 7, so i=9 gives
		// tab[1], "a", in all three columns.
		for(int i=0;i<30;i++){
			Map map = new HashMap();
			map.put("test0ID",tab[i%8]);
			map.put("test1ID",tab[i%8]);
			map.put("test2ID",tab[i%8]);
			results.add(map);
		}
		
		return results;
	}

        /**
         * True only when the query criterion equals one of tab's ten entries, including " "; an
         * absent query gives false.
         */
        public boolean validateResultssss(Map<String, String> mCriteria, Map<String, String> mCustomKeys, Map<String, String> mMappings) {
            
            String rootValue = mCriteria.get(GetDataChooserContentServlet.S_QUERY_CRITERIA_KEY);
            
            for( String word : tab )
                if( word.equals(rootValue) ) return true;
            
            return false;
        }

}
