/*
 * Plain data holder pairing a season's numeric id with its name.
 */
package com.gallemex.referee.model;

public class CSeason {

    public int id;
    public String name;
}
