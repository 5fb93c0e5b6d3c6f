/*
 * Raw transaction parameters extended with a public key and a signature. The data, nonce, to and
 * value fields go to the parent, and only pubKey and signature are held here.
 */
package com.syveno.sdk.model;

public class RawTransactionParamsDTO extends BuildRawTransactionParamsDTO {

    public RawTransactionParamsDTO(String data, long nonce, String to, String value, String pubKey, String signature) {
        super(data, nonce, to, value);
        this.pubKey = pubKey;
        this.signature = signature;
    }

    /**
     * Copies the four parent values out of an existing BuildRawTransactionParamsDTO and leaves
     * that object unchanged. A null source throws NullPointerException at the first getter call.
     */
    public RawTransactionParamsDTO(BuildRawTransactionParamsDTO buildRawTransactionParamsDTO, String pubKey, String signature) {
        this(buildRawTransactionParamsDTO.getData(), buildRawTransactionParamsDTO.getNonce(), buildRawTransactionParamsDTO.getTo(), buildRawTransactionParamsDTO.getValue(), pubKey, signature);
    }

    private String pubKey;
    private String signature;

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
