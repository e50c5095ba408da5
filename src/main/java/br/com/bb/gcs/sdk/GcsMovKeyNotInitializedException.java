/*
 * Key exception for use before initialization; the no-argument form supplies a fixed Portuguese
 * hint asking whether the initialization method was called.
 */
package br.com.bb.gcs.sdk;

public class GcsMovKeyNotInitializedException extends GcsMovKeyException {

    public GcsMovKeyNotInitializedException(String message) {

        super(message);
    }

    public GcsMovKeyNotInitializedException() {
        super(" Chave não inicializada. Dica: chamou a método de inicialização?");
    }

}
