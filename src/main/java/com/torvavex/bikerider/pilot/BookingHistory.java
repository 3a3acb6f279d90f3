/*
 * A plain data holder for one booking, with every value kept as a String. Gson fills it from JSON
 * and writes it back out field by field, so the field names are the JSON keys, and the detail
 * screen reads it through the getters.
 */
package com.torvavex.bikerider.pilot;

/**
 * One booking from bookinghistory.php. Gson carries it as JSON from the list to the detail
 * screen.
 */
public class BookingHistory {

    /**
     * Gson reads and writes these private fields directly by name. So id, goods, quantity, both
     * contacts and rating travel in the JSON even though they have no getters. Renaming a field
     * changes its JSON key, and the values of that key already sent or stored would then be
     * dropped.
     */
    private String id, bookingNumber, bookingDate, bookingTime, userName, vehicle, goods, quantity, senderContact, receiverContact, from, drop, pickupTime, dropTime, distance, amount, bookingStatus, ride, completed, rating;

    public void setId(String id) {
        this.id = id;
    }

    public String getBookingNumber() {
        return bookingNumber;
    }

    public void setBookingNumber(String bookingNumber) {
        this.bookingNumber = bookingNumber;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSenderContact(String senderContact) {
        this.senderContact = senderContact;
    }

    public void setReceiverContact(String receiverContact) {
        this.receiverContact = receiverContact;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDrop() {
        return drop;
    }

    public void setDrop(String drop) {
        this.drop = drop;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getDropTime() {
        return dropTime;
    }

    public void setDropTime(String dropTime) {
        this.dropTime = dropTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getRide() {
        return ride;
    }

    public void setRide(String ride) {
        this.ride = ride;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
