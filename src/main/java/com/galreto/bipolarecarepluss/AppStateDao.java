/*
 * Declares the reads and writes for the stored AppState and its home address.
 */
package com.galreto.bipolarecarepluss;

public interface AppStateDao {
    AppState getState();

    void insert(AppState state);

    void actualizarDireccionHogar(String direccion);

    String getDireccionHogar();

    void saveState(AppState state);
}
