/*
 * Holds only bit flags that name nesting positions of objects and arrays.
 */
package com.zalritra.appframework.core.lib.parse;

/**
 * Each FLAG constant is a different single bit, from 1<<0 to 1<<8, so flags can be combined with |
 * and tested with &; the objectPosition in each comment is that bit written in binary.
 */
public class JsonParser {

    // objectPosition=1, <object>
    public static final int FLAG_OBJECT = 1;
    // objectPosition=10,数组在依附于objectPosition=1上面的空间内，<object_array>
    public static final int FLAG_OBJECT_ARRAY = 1<< 1;
    // objectPosition=100,<object_object>
    public static final int FLAG_OBJECT_OBJECT = 1 << 2;
    // objectPosition=1000,<object_object_array>
    public static final int FLAG_OBJECT_OBJECT_ARRAY = 1 << 3;
    // objectPosition=10000,<object_array_array>
    public static final int FLAG_OBJECT_ARRAY_ARRAY = 1 << 4;
    // objectPosition=100000,<object_array_object>
    public static final int FLAG_OBJECT_ARRAY_OBJECT = 1 << 5;
    // objectPosition=1000000,<object_object_object>
    public static final int FLAG_OBJECT_OBJECT_OBJECT = 1 << 6;
    // objectPosition=10000000,<object_object_object_object>
    public static final int FLAG_OBJECT_OBJECT_OBJECT_OBJECT = 1 << 7;
    // objectPosition=100000000,<object_object_object_array>，会依附于上面的空间
    public static final int FLAG_OBJECT_OBJECT_OBJECT_ARRAY = 1 <<8;

}
