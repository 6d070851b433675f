package com.garvetia.utils;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class ParseObjectUtils {

    /**
     * A new, unsaved object of the same class holding the same fields, so it can be edited without
     * touching the original. Lists are copied, and the objects inside them too when their data is
     * loaded (e.g. the options of a cart item); a single pointer such as a menu item is shared.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ParseObject> T copyParseObject(T object) {
        T copy = (T) ParseObject.create(object.getClassName());
        for (String key : object.keySet()) {
            copy.put(key, copyValue(object.get(key)));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                if (item instanceof ParseObject && ((ParseObject) item).isDataAvailable()) {
                    list.add(copyParseObject((ParseObject) item));
                } else {
                    list.add(copyValue(item));
                }
            }
            return list;
        }
        return value;
    }
}
