/*
 * Bridges a user's identity keys to blockchain operations: it reads chain private keys out of the
 * decrypted identity, signs contract calls, contract invocations and raw transactions, and queries
 * chain, balance and nonce data through the remote chain API. Most operations are RxJava chains
 * that run no work until subscribed. Identity decryption comes first, then key derivation, then
 * one or more network calls, with each step's output feeding the next. Signed chain records are
 * also kept in the inner private store, keyed by transaction hash, and read back by the two
 * retrieval methods at the end.
 */
package com.syveno.sdk.source;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syveno.sdk.Config;
import com.syveno.sdk.api.ChainApiService;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.encrypt.SignObject;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.common.encrypt.TEAUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.BuildRawTransactionParamsDTO;
import com.syveno.sdk.model.ChainInfoDTO;
import com.syveno.sdk.model.ChainInitFile;
import com.syveno.sdk.model.ChainResult;
import com.syveno.sdk.model.ContractCallReqBodyDTO;
import com.syveno.sdk.model.ContractInvokeReqBodyDTO;
import com.syveno.sdk.model.DIDDetailsInfoDTO;
import com.syveno.sdk.model.IdentityDecryptData;
import com.syveno.sdk.model.RawTransactionParamsDTO;
import com.syveno.sdk.model.Sm2KPair;
import com.syveno.sdk.model.StoreChainInfoDTO;
import com.syveno.sdk.model.StoreItem;
import com.xxf.arch.XXF;
import com.xxf.arch.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.concurrent.Callable;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Type;
import org.web3j.crypto.Sm2CryptoUtils;
import org.web3j.crypto.Sm2Keys;
import org.web3j.utils.Numeric;

/**
 * Implements the chain service as a single shared instance reached through getInstance; it holds
 * no per-call state, so every method works only from its arguments and the repositories it calls.
 */
final class ChainRepositoryImpl implements ChainService, BaseRepo {
    /**
     * Volatile so that a thread seeing a non-null reference also sees a fully constructed instance
     * in the double-checked lock below.
     */
    private static volatile ChainRepositoryImpl INSTANCE = null;

    static ChainRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            // Locks on the ChainService interface class rather than on this class; the second null
            // check inside stops two threads that both passed the first check from creating two
            // instances.
            synchronized (ChainService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChainRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 把输出参数转成类型字符串 “UINT256,STRING,BOOL”
     *
     * @param parameters
     * @return
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    private String convertTypeToString(List<Class<? extends Type>> parameters) throws NoSuchFieldException, IllegalAccessException {
        // Reads each web3j type's static DEFAULT instance by reflection to get its ABI type name,
        // upper-cased and comma-joined in list order; for the documented example the builder holds
        // ",UINT256,STRING,BOOL" and the leading comma is stripped. An empty list yields "", and a
        // class without a DEFAULT field throws NoSuchFieldException.
        Objects.requireNonNull(parameters);
        StringBuilder outputStringParametersSb = new StringBuilder();
        String separator = ",";
        for (Class<? extends Type> outputTypeClass : parameters) {
            Field staticDefaultField = outputTypeClass.getDeclaredField("DEFAULT");
            staticDefaultField.setAccessible(true);
            // get(null) is valid only because DEFAULT is static; no instance of the type class is
            // needed.
            Type staticDefaultValue = (Type) staticDefaultField.get(null);
            // The separator goes before every entry, so only the first one is surplus; this is why
            // the result is trimmed after the loop.
            outputStringParametersSb.append(separator);
            outputStringParametersSb.append(staticDefaultValue.getTypeAsString().toUpperCase());
        }

        String result = outputStringParametersSb.toString();
        // replaceFirst takes a regex, but a lone comma has no special meaning there, so only the
        // first comma is removed.
        if (result.startsWith(separator)) {
            result = result.replaceFirst(separator, "");
        }
        return result;
    }


    /**
     * 把输出数据的类型转成 TypeReference
     *
     * @param outputParameters
     * @return
     */
    private List<TypeReference<?>> convertToOutputParameters(List<Class<? extends Type>> outputParameters) {
        // Wraps each output class in a TypeReference, keeping list order, so the encoded function
        // and the return type string built from the same list line up by position.
        Objects.requireNonNull(outputParameters);
        List<TypeReference<?>> list = new ArrayList<>();
        for (Class<? extends Type> typeClass : outputParameters) {
            TypeReference<? extends Type> typeReference = TypeReference.create(typeClass);
            list.add(typeReference);
        }
        return list;
    }

    /**
     * 通过链公钥 获取 链地址
     *
     * @param chainPublicKey
     * @return
     */
    public String getChainAddress(String chainPublicKey) {
        // Derives the address from an SM2 public key and ensures a hex prefix, so addresses built
        // here share one textual form.
        return Numeric.prependHexPrefix(Sm2Keys.getAddress(chainPublicKey));
    }

    /**
     * 获取链初始化文件
     *
     * @param uDID
     * @param identityPwd
     * @param chainDID
     * @param consensusDID
     * @return
     */
    public Observable<String> getChainInitFile(String uDID, String identityPwd, String chainDID, String consensusDID) {
        // Decrypts the identity, picks the chain and consensus private keys out of the decrypted
        // key map by their DIDs, derives each address, then serialises the result as JSON behind a
        // "[token]" marker and encrypts the whole string with the identity password.
        return IdentityRepositoryImpl.getInstance()
                ._getDecryptedIdentityInfo(uDID, identityPwd)
                .map(new Function<IdentityDecryptData, ChainInitFile>() {
                    @Override
                    public ChainInitFile apply(IdentityDecryptData identityDecryptData) throws Exception {
                        ChainInitFile initFile = new ChainInitFile();
                        initFile.setDid(chainDID);
                        // The decrypted key map is keyed by DID, so chainDID must be one of the
                        // identity's own DIDs for a key to be found.
                        initFile.setChainPrvKey(identityDecryptData.getDecrypted_cpk().get(chainDID));

                        String chainAddress = getChainAddress(Sm2KPair.create(initFile.getChainPrvKey()).getPublicKey());
                        initFile.setChainAddress(chainAddress);

                        initFile.setConsensusPrvKey(identityDecryptData.getDecrypted_cpk().get(consensusDID));
                        String consensusAddress = getChainAddress(Sm2KPair.create(initFile.getConsensusPrvKey()).getPublicKey());
                        initFile.setConsensusAddress(consensusAddress);
                        return initFile;
                    }
                }).map(new Function<ChainInitFile, String>() {
                    @Override
                    public String apply(ChainInitFile chainInitFile) throws Exception {
                        // The "[token]" marker is part of the plaintext before encryption, so
                        // whoever decrypts the file must expect it ahead of the JSON.
                        String result = String.format("[token]%s", JsonUtils.toJsonString(chainInitFile));
                        // The same password that unlocked the identity also encrypts the init
                        // file, so reading the file back needs that password.
                        result = TEAUtils.encryptString(result, identityPwd);
                        return result;
                    }
                });
    }


    /**
     * Resolves the private key for targetDID and derives its SM2 public key from it; the private
     * key itself is never emitted.
     */
    public Observable<String> getChainPublicKey(String uDID, String identityPwd, String targetDID) {
        return getChainPrivateKey(uDID, identityPwd, targetDID)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String chainPrivateKey) throws Exception {
                        return Sm2KPair.create(chainPrivateKey).getPublicKey();
                    }
                });
    }

    /**
     * 链签名
     *
     * @param uDID
     * @param identityPwd
     * @param data
     * @return
     */
    public Observable<String> chainSign(String uDID, String identityPwd, String data) {
        // Signs with the chain key stored under the user's own DID, since uDID is passed as the
        // target DID; the null check on data runs only after decryption succeeds.
        return getChainPrivateKey(uDID, identityPwd, uDID)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String chainPrivateKey) throws Exception {
                        ObjectUtils.requireNonNull(data, "data param is null");
                        return SignUtils.sign(data, chainPrivateKey);
                    }
                }).subscribeOn(Schedulers.newThread());
    }


    /**
     * Data object signature
     *
     * @param uDID
     * @param data
     * @return
     */
    public Observable<String> dataSign(String uDID, SortedMap<String, Object> data) {
        // Wrapping the work in fromCallable turns the null checks and key lookup into onError
        // signals on subscription instead of exceptions thrown at call time.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                ObjectUtils.requireNonNull(data, "data param is null");
                // Signs with the user's DPK from getUserDPK, not the chain key, so no identity
                // password is needed here.
                String userDPK = getUserDPK(uDID);
                return SignUtils.sign(data, userDPK);
            }
        }).subscribeOn(Schedulers.newThread());
    }


    /**
     * get chain private key
     *
     * @param uDID
     * @param identityPwd
     * @param targetDID   targetDID
     * @return
     */
    Observable<String> getChainPrivateKey(String uDID, String identityPwd, String targetDID) {
        // Every chain-key lookup in this class goes through here; it decrypts the identity with
        // the password and selects one key by DID.
        return IdentityRepositoryImpl.getInstance()._getDecryptedIdentityInfo(uDID, identityPwd)
                .map(new Function<IdentityDecryptData, String>() {
                    @Override
                    public String apply(IdentityDecryptData identityDecryptData) throws Exception {
                        // If the map has no entry for targetDID this returns null, and RxJava 2
                        // turns a null from map into a NullPointerException error on the stream.
                        return identityDecryptData.getDecrypted_cpk().get(targetDID);
                    }
                });
    }


    /**
     * Read-only contract call: encodes the function with its expected outputs, sends the return
     * type string alongside, signs the body with the DPK, and unwraps the server's list of string
     * results.
     */
    public Observable<List<String>> callContract(String uDID, String contractAddress, String functionName, List<Type> inputParameters, List<Class<? extends Type>> outputParameters) {
        return Observable.fromCallable(new Callable<ContractCallReqBodyDTO>() {
            @Override
            public ContractCallReqBodyDTO call() throws Exception {
                ContractCallReqBodyDTO body = new ContractCallReqBodyDTO();
                body.setDid(uDID);
                body.setAddress(contractAddress);
                // The timestamp is set before signing in the next stage, so it is covered by the
                // signature.
                body.setTimestamp(System.currentTimeMillis());

                // A null outputParameters fails here through requireNonNull, and that surfaces as
                // onError because this runs inside fromCallable.
                List<TypeReference<?>> outputTypeReferences = convertToOutputParameters(outputParameters);
                org.web3j.abi.datatypes.Function function = new org.web3j.abi.datatypes.Function(functionName, inputParameters, outputTypeReferences);
                body.setContractData(FunctionEncoder.encode(function));

                // The return types must be listed in the same order as the output references
                // encoded into contractData above, because both come from the same
                // outputParameters list.
                String outputTypes = convertTypeToString(outputParameters);
                body.setContractReturns(outputTypes);
                return body;
            }
        }).flatMap(new Function<ContractCallReqBodyDTO, ObservableSource<List<String>>>() {
            @Override
            public ObservableSource<List<String>> apply(ContractCallReqBodyDTO contractCallReqBodyDTO) throws Exception {
                // Signing happens on the fully built body just before the request, so any field
                // set after this point would not be signed.
                SignUtils.signByDPK(contractCallReqBodyDTO, getUserDPK(uDID));
                return XXF.getApiService(ChainApiService.class)
                        .callContarct(contractCallReqBodyDTO)
                        .map(new ResponseDTOSimpleFunction<List<String>>());
            }
        }).subscribeOn(Schedulers.newThread());
    }


    /**
     * invoke contract
     *
     * @param uDID
     * @param contractAddress
     * @param functionName
     * @param inputParameters
     * @return
     */
    public Observable<String> invokeContract(String uDID, String contractAddress, String functionName, List<Type> inputParameters) {
        // Same request flow as callContract but for state-changing calls; it declares no outputs
        // and gets back a single string result.
        return Observable.fromCallable(new Callable<ContractInvokeReqBodyDTO>() {
            @Override
            public ContractInvokeReqBodyDTO call() throws Exception {
                ContractInvokeReqBodyDTO body = new ContractInvokeReqBodyDTO();
                body.setDid(uDID);
                body.setAddress(contractAddress);
                body.setTimestamp(System.currentTimeMillis());
                // An empty output list is given because invocation results are not decoded here;
                // only the encoded call data is sent.
                org.web3j.abi.datatypes.Function function = new org.web3j.abi.datatypes.Function(functionName, inputParameters, Collections.emptyList());
                body.setContractData(FunctionEncoder.encode(function));
                return body;
            }
        }).flatMap(new Function<ContractInvokeReqBodyDTO, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(ContractInvokeReqBodyDTO contractInvokeReqBodyDTO) throws Exception {
                // Signed with the user's DPK, not the chain key, exactly as in callContract.
                SignUtils.signByDPK(contractInvokeReqBodyDTO, getUserDPK(uDID));
                return XXF.getApiService(ChainApiService.class)
                        .invokeContarct(contractInvokeReqBodyDTO)
                        .map(new ResponseDTOSimpleFunction<String>());

            }
        }).subscribeOn(Schedulers.newThread()) ;
    }

    /**
     * 发送链原生交易
     * <p>
     * sign by sm2
     *
     * @param data
     * @return
     */
    public Observable<ChainResult> sendRawTransaction(String uDID, String identityPwd, @Nullable org.web3j.abi.datatypes.Function data, String toAddress, String value) {
        // Sends a native transaction in four hops: fetch the sender's nonce, ask the server to
        // build the raw transaction and return its hash data, SM2-sign that hash locally with the
        // chain key, then submit the signed transaction and wrap the returned hash.
        return getChainPrivateKey(uDID, identityPwd, uDID)
                .flatMap(new Function<String, ObservableSource<ChainResult>>() {
                    @Override
                    public ObservableSource<ChainResult> apply(String chainPrivateKey) throws Exception {

                        // Public key and address are derived once here and captured by the later
                        // stages, which need them for the signed request and the result.
                        String chainPublicKey = Sm2KPair.create(chainPrivateKey).getPublicKey();
                        String chainAddress = getChainAddress(chainPublicKey);
                        // The nonce is fetched from the chain for the sender's own address at the
                        // moment of sending.
                        return getNonce(chainAddress)
                                .map(new Function<Long, BuildRawTransactionParamsDTO>() {
                                    @Override
                                    public BuildRawTransactionParamsDTO apply(Long nonce) throws Exception {
                                        BuildRawTransactionParamsDTO buildRawTransactionParamsDTO = new BuildRawTransactionParamsDTO();
                                        // Call data is optional: with a null function only to,
                                        // value and nonce are sent, as for a plain value transfer.
                                        if (data != null)
                                            buildRawTransactionParamsDTO.setData(FunctionEncoder.encode(data));
                                        buildRawTransactionParamsDTO.setNonce(nonce);
                                        buildRawTransactionParamsDTO.setTo(toAddress);
                                        buildRawTransactionParamsDTO.setValue(value);
                                        return buildRawTransactionParamsDTO;
                                    }
                                })
                                .flatMap(new Function<BuildRawTransactionParamsDTO, ObservableSource<RawTransactionParamsDTO>>() {
                                    @Override
                                    public ObservableSource<RawTransactionParamsDTO> apply(final BuildRawTransactionParamsDTO buildRawTransactionParamsDTO) throws Exception {
                                        // The server builds the transaction and returns the data
                                        // to be signed; the private key itself never leaves the
                                        // device.
                                        return XXF.getApiService(ChainApiService.class)
                                                .buildRawTransaction(buildRawTransactionParamsDTO)
                                                .map(new ResponseDTOSimpleFunction<String>())
                                                .map(new Function<String, RawTransactionParamsDTO>() {
                                                    @Override
                                                    public RawTransactionParamsDTO apply(String hashData) throws Exception {
                                                        // SM2 signature over the hash data returned by the
                                                        // server, made with the same chain key whose public
                                                        // key is sent with it.
                                                        String sign = Sm2CryptoUtils.c_Sign(hashData, chainPrivateKey);
                                                        return new RawTransactionParamsDTO(buildRawTransactionParamsDTO, chainPublicKey, sign);
                                                    }
                                                });
                                    }
                                })
                                .flatMap(new Function<RawTransactionParamsDTO, ObservableSource<ChainResult>>() {
                                    @Override
                                    public ObservableSource<ChainResult> apply(RawTransactionParamsDTO rawTransactionParamsDTO) throws Exception {
                                        // The submitted DTO carries the build parameters, the
                                        // chain public key and the signature, so the server can
                                        // check the signature against that key.
                                        return XXF.getApiService(ChainApiService.class)
                                                .sendRawTransaction2(rawTransactionParamsDTO)
                                                .map(new ResponseDTOSimpleFunction<String>())
                                                .map(new Function<String, ChainResult>() {
                                                    @Override
                                                    public ChainResult apply(String txHash) throws Exception {
                                                        // The result pairs the chain-key public key with the
                                                        // DPK public key, since the two identity keys are
                                                        // distinct.
                                                        return new ChainResult(
                                                                uDID,
                                                                chainAddress,
                                                                txHash,
                                                                chainPublicKey,
                                                                getUserDPKPair(uDID).getPublicKey());
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }


    /**
     * 获取链信息 返回的是json
     *
     * @param txHash
     * @return
     */
    public Observable<JsonElement> getChainInfoJson(String txHash) {
        // Returns the transaction's chain info as raw JSON for callers whose structure is not
        // modelled by ChainInfoDTO.
        return XXF.getApiService(ChainApiService.class)
                .getChainInfoJson(txHash)
                .map(new ResponseDTOSimpleFunction<JsonElement>());
    }

    /**
     * 获取链信息
     */
    public Observable<ChainInfoDTO> getChainInfo(String txHash) {
        // Same lookup as getChainInfoJson but unwrapped into the typed ChainInfoDTO.
        return XXF.getApiService(ChainApiService.class)
                .getChainInfo(txHash)
                .map(new ResponseDTOSimpleFunction<ChainInfoDTO>());
    }

    /**
     * Looks up the DID's details and emits its default account address.
     */
    private Observable<String> getDIDDefaultAccount(String did) {
        return DIDRepositoryImpl.getInstance()
                .getDIDInfo(did)
                .map(new Function<DIDDetailsInfoDTO, String>() {
                    @Override
                    public String apply(DIDDetailsInfoDTO didDetailsInfoDTO) throws Exception {
                        // Fails with a named message when no default account exists, rather than
                        // letting a null reach map and trigger a bare NullPointerException.
                        ObjectUtils.requireNonNull(didDetailsInfoDTO.getDefaultAccount(), "defaultAccount is null");
                        return didDetailsInfoDTO.getDefaultAccount();
                    }
                });
    }

    /**
     * Resolves the DID's default account first, then queries that account's balance, so it fails
     * if the DID has no default account.
     */
    public Observable<String> getIntegralBalanceByDID(String did) {
        return getDIDDefaultAccount(did)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String address) throws Exception {
                        return getIntegralBalance(address);
                    }
                });
    }

    /**
     * 获取积分余额
     *
     * @param chainAddress
     * @return
     */
    public Observable<String> getIntegralBalance(final String chainAddress) {
        // defer delays the null check and the API call to subscription time, so a null address
        // becomes onError and each subscription makes a fresh request.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ObjectUtils.requireNonNull(chainAddress, "chainAddress param is null");
                return XXF.getApiService(ChainApiService.class)
                        .getIntegralBalance(chainAddress)
                        .map(new ResponseDTOSimpleFunction<String>());
            }
        });
    }


    /**
     * 获取地址nonce
     *
     * @param chainAddress
     * @return
     */
    public Observable<Long> getNonce(final String chainAddress) {
        // Deferred like getIntegralBalance, so each subscription fetches a current nonce instead
        // of reusing a value from an earlier one.
        return Observable.defer(new Callable<ObservableSource<? extends Long>>() {
            @Override
            public ObservableSource<? extends Long> call() throws Exception {
                ObjectUtils.requireNonNull(chainAddress, "chainAddress param is null");
                return XXF.getApiService(ChainApiService.class)
                        .getNonce(chainAddress)
                        .map(new ResponseDTOSimpleFunction<Long>());
            }
        });
    }

    /**
     * store chain info
     * <p>
     * note: We have to make a form of data structure for storage.
     *
     * @param txHash
     * @param originalData
     * @param chainHash
     * @return
     */
    public Observable<Long> storeChainInfo(String uDID, String txHash, SignObject originalData, SortedMap<String, Object> chainHash) {
        //store private data
        StoreItem<String> storeItem = new StoreItem<>();
        // The chain-info type plus the transaction hash as data id is the key that both
        // getChainPrivateStoreInfo overloads use to read these records back.
        storeItem.setDataType(Config.StoreType.TYPE_USER_CHAIN_INFO.getValue());
        storeItem.setDid(uDID);
        // Keying by transaction hash means a second store under the same hash targets the same
        // data id.
        storeItem.setDataId(txHash);
        //重要
        StoreChainInfoDTO<SignObject> storeChainInfoDTO = new StoreChainInfoDTO<>(originalData, chainHash);
        // The original signed data and the chain hash are stored together as one JSON string, so
        // readers must parse with StoreChainInfoDTO and pick the original data type.
        storeItem.setData(JsonUtils.toJsonString(storeChainInfoDTO));
        // The store item is built at call time, not at subscription, so the JSON snapshot reflects
        // originalData as it is when this method is called.
        return InnerStoreRepositoryImpl.getInstance().store(storeItem, true);
    }

    /**
     * @param txHash
     * @param classz class used to parse the original data
     * @param <T>
     * @return
     */
    public <T> Observable<StoreChainInfoDTO<T>> getChainPrivateStoreInfo(String uDID, String txHash, final Class<T> classz) {
        // Reads back one record written by storeChainInfo using the same type and transaction
        // hash, then parses its JSON with classz as the type of the original data.
        return InnerStoreRepositoryImpl.getInstance()
                .getStore(uDID, Config.StoreType.TYPE_USER_CHAIN_INFO.getValue(), txHash, true)
                .map(new Function<StoreItem<String>, String>() {
                    @Override
                    public String apply(StoreItem<String> stringStoreItem) throws Exception {
                        return stringStoreItem.getData();
                    }
                })
                .map(new Function<String, StoreChainInfoDTO<T>>() {
                    @Override
                    public StoreChainInfoDTO<T> apply(String s) throws Exception {
                        // The generic class and its type argument are passed separately because
                        // Gson cannot recover T from StoreChainInfoDTO.class alone.
                        return JsonUtils.toBean(s, StoreChainInfoDTO.class, classz);
                    }
                });
    }

    /**
     * get all chain info
     *
     * @param uDID
     * @return Because you don't know the specific structure of the original data.
     * So here we use JsonObject for deserialization.
     * You can use customized deserialization based on your data structure.
     */
    public Observable<List<StoreChainInfoDTO<JsonObject>>> getChainPrivateStoreInfo(String uDID) {
        // Fetches every chain-info record for the user and parses each one's original data as a
        // generic JsonObject; an empty store gives an empty list.
        return InnerStoreRepositoryImpl.getInstance()
                .getStore(uDID, Config.StoreType.TYPE_USER_CHAIN_INFO.getValue(), true)
                .map(new Function<List<StoreItem<String>>, List<StoreChainInfoDTO<JsonObject>>>() {
                    @Override
                    public List<StoreChainInfoDTO<JsonObject>> apply(List<StoreItem<String>> storeItems) throws Exception {
                        List<StoreChainInfoDTO<JsonObject>> list = new ArrayList<>();
                        // Records are parsed one by one, so a single unparseable item fails the
                        // whole list.
                        for (StoreItem<String> storeItem : storeItems) {
                            StoreChainInfoDTO<JsonObject> result = JsonUtils.toBean(storeItem.getData(), StoreChainInfoDTO.class, JsonObject.class);
                            list.add(result);
                        }
                        return list;
                    }
                });
    }

}
