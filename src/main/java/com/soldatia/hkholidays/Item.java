/*
 * Holds a request flag and an id set at construction, counted across all items.
 */
package com.soldatia.hkholidays;

public class Item
{
    public boolean newRequest;
    public Integer id;
    private static Integer nextId =1;

    public Item()
    {
        id = nextId++;
    }
}
