/*
 * Plain holder for the saved app state: an id, a JSON text blob, and a home address with latitude
 * and longitude. Constructors fill any field they are not given with id 1, an empty address and
 * 0.0 coordinates.
 */
package com.galreto.bipolarecarepluss;

public class AppState {
    /**
     * Separate from direccionHogar: no constructor or accessor here reads or writes it.
     */
    public String homeAddress;

    public int id;

    /**
     * Left null by the no-argument constructor; the backup workers treat null or "{}" as nothing
     * to save.
     */
    public String jsonData;

    private String direccionHogar;

    private double latitudHogar;

    private double longitudHogar;

    // Constructor por defecto
    public AppState() {
        this.id = 1;
        this.direccionHogar = "";
        this.latitudHogar = 0.0;
        // Coordinates of 0.0 cannot be told apart here from a real position at latitude 0,
        // longitude 0.
        this.longitudHogar = 0.0;
    }

    public AppState(String jsonData) {
        this.id = 1;
        this.jsonData = jsonData;
        this.direccionHogar = "";
        this.latitudHogar = 0.0;
        this.longitudHogar = 0.0;
    }

    /**
     * Only the constructors that take an id set it to something other than 1.
     */
    public AppState(int id, String jsonData) {
        this.id = id;
        this.jsonData = jsonData;
        this.direccionHogar = "";
        this.latitudHogar = 0.0;
        this.longitudHogar = 0.0;
    }

    public AppState(int id, String jsonData, String direccionHogar, double latitudHogar, double longitudHogar) {
        this.id = id;
        this.jsonData = jsonData;
        this.direccionHogar = direccionHogar;
        this.latitudHogar = latitudHogar;
        this.longitudHogar = longitudHogar;
    }

    // Getters y Setters
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getJsonData() { return jsonData; }
    public void setJsonData(String jsonData) { this.jsonData = jsonData; }

    public String getDireccionHogar() { return direccionHogar; }
    public void setDireccionHogar(String direccionHogar) { this.direccionHogar = direccionHogar; }

    public double getLatitudHogar() { return latitudHogar; }
    public void setLatitudHogar(double latitudHogar) { this.latitudHogar = latitudHogar; }

    public double getLongitudHogar() { return longitudHogar; }
    public void setLongitudHogar(double longitudHogar) { this.longitudHogar = longitudHogar; }
}
