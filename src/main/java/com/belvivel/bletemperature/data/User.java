package com.belvivel.bletemperature.data;

import org.litepal.crud.LitePalSupport;

/**
 * A person whose readings are kept. Records point to it through TRecord.userId.
 */
public class User extends LitePalSupport {
    /**
     * The default user is the first one saved, so it gets id 1; it can never be deleted.
     */
    public static final int DEFAULT_UID = 1;

    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
