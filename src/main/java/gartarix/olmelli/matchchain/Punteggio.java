/*
 * Immutable record of six strings (url, nome, punti, livello, posizione, id), set once in the
 * constructor and read through getters. ScoreAdapter uses these values to fill one score row. It
 * is Serializable, so instances can go through Java serialization.
 */
package gartarix.olmelli.matchchain;

import java.io.Serializable;

public class Punteggio implements Serializable {
    private String url;
    private String nome;
    private String punti;
    private String posizione;
    private String livello;
    private String id;

    /**
     * Parameter order differs from field order: livello is the fourth argument and posizione the
     * fifth.
     */
    public Punteggio(String url, String nome, String punti, String livello, String posizione,String id) {
        this.url = url;
        this.nome = nome;
        this.punti = punti;
        this.posizione = posizione;
        this.livello = livello;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getNome() {
        return nome;
    }

    public String getPosizione() {
        return posizione;
    }

    public String getLivello() {
        return livello;
    }

    public String getPunti() {
        return punti;
    }

    public String getId() {
        return id;
    }
}
