/*
 * Extends Throwable directly, so catch blocks for Exception do not catch it. getMessage returns a
 * fixed text about the key service http connection, while the response body is kept in a public
 * field.
 */
package br.com.bb.gcs.sdk;

class KeyServiceException extends Throwable {
    private String message = "Erro na conexão http ao tentar obter resposta do serviço de chaves. ";
    private String details = "";
    private String hint = "";

    public KeyServiceException(String responseBody) {
        this.responseBody = responseBody;
    }

    public String responseBody;

    public String getHint() {
        return this.hint;
    }

    public String getDetails() {
        return this.details;
    }

    @Override
    public String getMessage() {
        return this.message;
    }


}
