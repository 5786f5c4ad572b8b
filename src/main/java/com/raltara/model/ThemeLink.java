/*
 * Holds a theme link's name, URL and key, where two links are equal when their keys match.
 */
package com.raltara.model;

public class ThemeLink {
    String name, url,key;

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThemeLink themeLink = (ThemeLink) o;

        // The name and URL play no part; the key must be set on this object.
        return key.equals(themeLink.key);
    }


}
