/*
 * Holds a request flag and an id set at construction.
 */
package com.soldatia.hkholidays;

public class Item
{
    public boolean newRequest;
    public Integer id;
    private Integer ID =1;

    public Item()
    {
        id = ID++;
    }
}
