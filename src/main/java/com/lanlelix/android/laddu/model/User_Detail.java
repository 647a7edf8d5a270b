/*
 * Data holder for a user: id, name, email, image, card and address, all strings set and read
 * through accessors. TripStep fills only the id from the local user table, while Chat_Adapter
 * reads the name, id and image.
 */
package com.lanlelix.android.laddu.model;

public class User_Detail {

    /**
     * Each stays null until set; image goes unchanged to Picasso and to ChatRider's extras.
     */
    String id,name,email,image,card,address;

    public User_Detail(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
