/*
 * Plain user profile record with an id, a role id, personal details, height and weight as floats,
 * image paths and contact fields; it has no behaviour of its own.
 */
package com.gallemex.referee.model;

/**
 * User
 */

public class User {
    public int id;
    public int role_id;
    public String name;
    public String email;
    public String country;
    public String gender;
    public boolean verified;
    public String birthday;
    public float height;
    public float weight;
    public String img_member;
    public String img_member_thumb;

    public String first_name;
    public String last_name;
    public String phone;
}
