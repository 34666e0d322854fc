/*
 * Pairs an integer id with a name and defines the natural ordering by id, so sorted collections of
 * these items come out in ascending id order.
 */
package com.zennetra.picamera.bean;

public class NamedItem implements Comparable<NamedItem>{
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    @Override
    public int compareTo(NamedItem o) {
        // Returns the difference of the ids. For example, ids 3 and 7 give -4, so the item with id
        // 3 sorts first.
        return getId() - o.getId();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "id: " + id + ", name: " + name;
    }
}
