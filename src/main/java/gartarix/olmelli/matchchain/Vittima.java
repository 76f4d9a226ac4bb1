/*
 * Serializable holder of seven strings for one challenge entry: picture URL, name, id, withdrawal
 * flag, both scores and id code. All are set once in the constructor and exposed only through
 * getters, with no setters.
 */
package gartarix.olmelli.matchchain;

import java.io.Serializable;

public class Vittima implements Serializable {
    private String url;
    private String nome;
    private String id;
    private String ritirato;
    private String punti_sfidante;
    private String punti_vittima;
    private String id_code;

    /**
     * Every parameter is a String, so arguments given in the wrong order still compile; callers
     * must follow this exact order.
     */
    public Vittima(String url, String nome, String id, String ritirato, String punti_sfidante, String punti_vittima, String id_code){
        this.url = url;
        this.nome = nome;
        this.id = id;
        this.ritirato = ritirato;
        this.punti_sfidante = punti_sfidante;
        this.punti_vittima = punti_vittima;
        this.id_code = id_code;

    }

    public String getUrl(){
        return url;
    }
    public String getNome(){
        return nome;
    }
    public String getId(){
        return id;
    }
    public String getRitirato(){
        return ritirato;
    }
    public String getPunti_sfidante(){
        return punti_sfidante;
    }
    public String getPunti_vittima(){
        return punti_vittima;
    }
    public String getIdCode(){
        return id_code;
    }
}
