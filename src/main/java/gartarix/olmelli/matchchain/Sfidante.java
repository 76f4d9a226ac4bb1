/*
 * Immutable record of eight strings (url, nome, punti_sfidante, punti_sfidato, parola_iniziale,
 * id, ritirato, id_code). They are set once in the constructor and exposed through getters. It is
 * Serializable, so instances can go through Java serialization.
 */
package gartarix.olmelli.matchchain;

import java.io.Serializable;

public class Sfidante implements Serializable {

    private String url;
    private String nome;
    private String parola_iniziale;
    private String punti_sfidante;
    private String punti_sfidato;
    private String id;
    /**
     * Stored as a raw string; nothing here turns it into a boolean, so callers compare its text.
     */
    private String ritirato;
    private String id_code;

    /**
     * Argument order differs from field order: punti_sfidante and punti_sfidato come third and
     * fourth, before parola_iniziale. Callers must follow this signature, not the field list.
     */
    public Sfidante(String url, String nome, String punti_sfidante,String punti_sfidato,String parola_iniziale, String id, String ritirato,String id_code) {
        this.url = url;
        this.nome = nome;
        this.punti_sfidante = punti_sfidante;
        this.punti_sfidato = punti_sfidato;
        this.parola_iniziale = parola_iniziale;
        this.id = id;
        this.ritirato = ritirato;
        this.id_code = id_code;
    }

    public String getUrl() {
        return url;
    }

    public String getNome() {
        return nome;
    }

    public String getParola_iniziale() {
        return parola_iniziale;
    }

    public String getPuntiSfidante() {
        return punti_sfidante;
    }

    public String getPuntiSfidato() {
        return punti_sfidato;
    }

    public String getId() {
        return id;
    }

    public String getRitirato() {
        return ritirato;
    }

    public String getIdCode() {
        return id_code;
    }

}
