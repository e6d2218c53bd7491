package com.valdador.pwfl.web.ui.section;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.valdador.plugin.framework.web.support.Section;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
public class SectionHolder {

    private Cache<String, Section> sections;

    public SectionHolder() {
        // Entries expire two minutes after being saved and at most 5000 are kept, so a section
        // never read is dropped on its own.
        this.sections = CacheBuilder.newBuilder()
            .maximumSize(5000)
            .expireAfterWrite(2, TimeUnit.MINUTES)
            .build();
    }

    public void save(Section section) {
        // Keys are scoped per user as "user#sectionKey", so two users saving the same section key
        // never overwrite each other.
        String key = SessionUtils.getLoggedUserName() + "#" + section.getKey();
        this.sections.put(key, section);
    }

    /**
     * Returns the section saved by the logged user under the given key and removes it,
     * so each saved section can be read only once.
     */
    public <T extends Section> T get(String section) {
        String key = SessionUtils.getLoggedUserName() + "#" + section;
        @SuppressWarnings("unchecked")
        T instance = (T) this.sections.getIfPresent(key);
        // Removing after reading makes a second get for the same key return null.
        sections.invalidate(key);
        return instance;
    }

}
