package jp.minodex.core.json.commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The alert index of a municipality: its L-alert categories (commons) and weather categories
 * (jmx), each with a section title, a sort order and the current alerts of the category.
 * <pre>{"commons":[{"category":"EvacuationOrder","title":"避難勧告・指示","order":1,"items":[Commons...]}, ...],
 *  "jmx":[...]}</pre>
 */
public class IndexResponse {

    private List<Category> commons;
    private List<Category> jmx;

    /** One category of the index. */
    private static class Category {
        private String category;
        private String title;
        private int order;
        private List<Commons> items;
    }

    public List<String> getSortedCommonsCategories() {
        return sortedCategories(commons);
    }

    public List<String> getSortedJmxCategories() {
        return sortedCategories(jmx);
    }

    /** The section title of the category, or null when the index has no such category. */
    public String getSectionTitle(String category) {
        Category found = find(category);
        return found == null ? null : found.title;
    }

    /** The current alerts of the category; null when the index has no such category. */
    public List<Commons> getCommonsList(String category) {
        Category found = find(category);
        return found == null ? null : found.items;
    }

    private static List<String> sortedCategories(List<Category> categories) {
        List<String> names = new ArrayList<String>();
        if (categories == null) {
            return names;
        }
        List<Category> sorted = new ArrayList<Category>(categories);
        Collections.sort(sorted, new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                return a.order - b.order;
            }
        });
        for (Category category : sorted) {
            names.add(category.category);
        }
        return names;
    }

    private Category find(String category) {
        List<Category> all = new ArrayList<Category>();
        if (commons != null) {
            all.addAll(commons);
        }
        if (jmx != null) {
            all.addAll(jmx);
        }
        for (Category candidate : all) {
            if (candidate.category != null && candidate.category.equals(category)) {
                return candidate;
            }
        }
        return null;
    }
}
