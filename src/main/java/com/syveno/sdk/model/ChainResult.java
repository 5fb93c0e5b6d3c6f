/*
 * Read-only holder of a chain outcome: a did, a chain address, a transaction hash and two public
 * keys. The subclasses shown here each add one payload or id and build on these five values
 * through the constructor.
 */
package com.syveno.sdk.model;

import java.io.Serializable;

public class ChainResult implements Serializable {
        private String did;
        private String chainAddress;
        private String txHash;
        private String chainPublicKey;
        private String dataPublicKey;

        /**
         * Arguments are stored as given, with no null or format checks; a null value prints as
         * null in toString.
         */
        public ChainResult(String did, String chainAddress, String txHash, String chainPublicKey, String dataPublicKey) {
            this.did = did;
            this.chainAddress = chainAddress;
            this.txHash = txHash;
            this.chainPublicKey = chainPublicKey;
            this.dataPublicKey = dataPublicKey;
        }

        public String getDid() {
            return did;
        }

        public String getChainAddress() {
            return chainAddress;
        }

        public String getTxHash() {
            return txHash;
        }

        public String getChainPublicKey() {
            return chainPublicKey;
        }

        public String getDataPublicKey() {
            return dataPublicKey;
        }

        /**
         * Each value is wrapped in single quotes, so an empty value shows as '' and stays distinct
         * from a missing one.
         */
        @Override
        public String toString() {
            return "ChainResult{" +
                    "did='" + did + '\'' +
                    ", chainAddress='" + chainAddress + '\'' +
                    ", txHash='" + txHash + '\'' +
                    ", chainPublicKey='" + chainPublicKey + '\'' +
                    ", dataPublicKey='" + dataPublicKey + '\'' +
                    '}';
        }
    }
