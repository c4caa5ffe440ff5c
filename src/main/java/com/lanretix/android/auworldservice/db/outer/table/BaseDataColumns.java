/*
 * Holds the "_id" column name that every column class here inherits.
 */
package com.lanretix.android.auworldservice.db.outer.table;

public abstract class BaseDataColumns {
    public static final String ID = "_id";
}
