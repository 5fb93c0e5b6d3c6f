/*
 * Drives personal and company certification end to end. The public cert methods build a request
 * body, sign it with the uDID's data private key, and send it. The server reply gives a contract
 * address and a transaction hash. storeCertInfo then saves the submitted info as JSON through
 * InnerStoreRepositoryImpl under that address, and only afterwards emits a ChainCertResult.
 * Re-certification first loads the newest stored info, then sends it again with a phone SMS code
 * and the old contract address. The status and lookup methods read the same store, while contract
 * details come straight from the API.
 */
package com.syveno.sdk.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.syveno.sdk.Config;
import com.syveno.sdk.api.CertApiServce;
import com.syveno.sdk.common.ObjectUtils;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.CertUserInfoStoreItem;
import com.syveno.sdk.model.ChainCertResult;
import com.syveno.sdk.model.ChainedContractStoreInfoDTO;
import com.syveno.sdk.model.CompanyAuthMode;
import com.syveno.sdk.model.CompanyCertInfoStoreItem;
import com.syveno.sdk.model.CompanyCertReqBodyDTO;
import com.syveno.sdk.model.CompanyType;
import com.syveno.sdk.model.Sm2KPair;
import com.syveno.sdk.model.StoreItem;
import com.syveno.sdk.model.UserCertByIdCardReqBodyDTO;
import com.xxf.arch.XXF;
import com.xxf.arch.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

import okio.BufferedSource;
import okio.Okio;

/**
 * 实名认证：认证请求用数据私钥签名，服务端生成认证合约；认证信息以合约地址为dataId加密存入私有存储
 */
final class CertRepositoryImpl implements CertService, BaseRepo {
    /**
     * Declared volatile so the unlocked read in getInstance never sees a half-built instance.
     */
    private static volatile CertRepositoryImpl INSTANCE;

    /**
     * Double-checked locking: the instance is created at most once even when threads race, and
     * later calls skip the lock.
     */
    static CertRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (CertRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CertRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * True when at least one personal certification item exists in the store for uDID; a
     * certification that was never stored reads as false.
     */
    @Override
    public Observable<Boolean> isUserCert(String uDID) {
        return isCert(uDID, Config.StoreType.TYPE_USER_CERT_INFO);
    }

    /**
     * Fails with IllegalStateException when nothing is stored yet, as getLatestCertStoreInfo does.
     */
    @Override
    public Observable<CertUserInfoStoreItem> getLatestUserCertStoreInfo(String uDID) {
        return getLatestCertStoreInfo(uDID, Config.StoreType.TYPE_USER_CERT_INFO, CertUserInfoStoreItem.class);
    }

    @Override
    public Observable<CertUserInfoStoreItem> getUserCertStoreInfo(String uDID, String contractAddress) {
        // Looks up the one item whose dataId is the contract address and parses its JSON data into
        // the info bean.
        return InnerStoreRepositoryImpl.getInstance()
                .getStore(uDID, Config.StoreType.TYPE_USER_CERT_INFO.getValue(), contractAddress, true)
                .map(new Function<StoreItem<String>, CertUserInfoStoreItem>() {
                    @Override
                    public CertUserInfoStoreItem apply(StoreItem<String> storeItem) throws Exception {
                        return JsonUtils.toBean(storeItem.getData(), CertUserInfoStoreItem.class);
                    }
                });
    }

    /**
     * Shares getCertContractInfo with the company variant, so the address alone decides which
     * contract is read.
     */
    @Override
    public Observable<ChainedContractStoreInfoDTO> getUserCertContractInfo(String contractAddress) {
        return getCertContractInfo(contractAddress);
    }

    /**
     * The face files are read inside defer, so the reads happen at subscription and an unreadable
     * file ends the stream with an error. No phone is sent on this path.
     */
    @Override
    public Observable<ChainCertResult<CertUserInfoStoreItem>> userCert(final String uDID,
                                                                       final String userName,
                                                                       final String userIdNumber,
                                                                       final String documentType,
                                                                       final File face1,
                                                                       final File face2,
                                                                       final File face3) {
        return Observable.defer(new Callable<ObservableSource<ChainCertResult<CertUserInfoStoreItem>>>() {
            @Override
            public ObservableSource<ChainCertResult<CertUserInfoStoreItem>> call() throws Exception {
                // Arguments are reordered to fit the 8-argument overload, which takes documentType
                // before userIdNumber.
                return userCert(uDID, userName, documentType, userIdNumber, null,
                        readBase64(face1), readBase64(face2), readBase64(face3));
            }
        });
    }

    @Override
    public Observable<ChainCertResult<CertUserInfoStoreItem>> userCert(String uDID,
                                                                       String userName,
                                                                       String documentType,
                                                                       String userIdNumber,
                                                                       String phone,
                                                                       String base64Face1,
                                                                       String base64Face2,
                                                                       String base64Face3) {
        // A first certification carries no SMS code and no history contract, so both are passed as
        // null.
        return userCert(uDID, userName, documentType, userIdNumber, phone, base64Face1, base64Face2, base64Face3, null, null);
    }

    /**
     * Certifies again from the latest stored info: the phone and its SMS code stand in for the
     * faces, and the new contract keeps the old one in its history.
     */
    @Override
    public Observable<ChainCertResult<CertUserInfoStoreItem>> reUserCert(final String uDID, final String phone, final String smsCode) {
        // If uDID has no stored personal certification, the lookup errors and no request is sent.
        // The faces are null here, and the newest info's contract address becomes historyContract.
        return getLatestUserCertStoreInfo(uDID)
                .flatMap(new Function<CertUserInfoStoreItem, ObservableSource<ChainCertResult<CertUserInfoStoreItem>>>() {
                    @Override
                    public ObservableSource<ChainCertResult<CertUserInfoStoreItem>> apply(CertUserInfoStoreItem info) throws Exception {
                        return userCert(uDID, info.getName(), info.getDocumentType(), info.getIdNumber(), phone,
                                null, null, null, smsCode, info.getContractAddress());
                    }
                });
    }

    /**
     * Same check as isUserCert, made against the company certification store type.
     */
    @Override
    public Observable<Boolean> isCompanyCert(String uDID) {
        return isCert(uDID, Config.StoreType.TYPE_COMPANY_CERT_INFO);
    }

    @Override
    public Observable<ChainedContractStoreInfoDTO> getCompanyCertContractInfo(String contractAddress) {
        return getCertContractInfo(contractAddress);
    }

    /**
     * Reads the license file at subscription. Legal person name, legal person id number, auth code
     * and method detail are all sent as null.
     */
    @Override
    public Observable<ChainCertResult<CompanyCertInfoStoreItem>> companyCert(@NonNull final String uDID,
                                                                             @NonNull final String subjectName,
                                                                             final CompanyAuthMode authMode,
                                                                             @NonNull final String subjectCode,
                                                                             @NonNull final CompanyType companyType,
                                                                             @Nullable final String agentPhone,
                                                                             @NonNull final File license) {
        return Observable.defer(new Callable<ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>>>() {
            @Override
            public ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>> call() throws Exception {
                return companyCert(uDID, subjectName, authMode, subjectCode, null, null,
                        readBase64(license), companyType, agentPhone, null, null);
            }
        });
    }

    @Override
    public Observable<ChainCertResult<CompanyCertInfoStoreItem>> companyCert(String uDID,
                                                                             String subjectName,
                                                                             CompanyAuthMode authMode,
                                                                             String subjectCode,
                                                                             String legalPersonName,
                                                                             String legalPersonIdNumber,
                                                                             String base64License,
                                                                             CompanyType companyType,
                                                                             @Nullable String agentPhone,
                                                                             String authCode,
                                                                             String methodDetail) {
        // A new body is built on each call, because the private companyCert writes did, code,
        // history contract and timestamp into it.
        final CompanyCertReqBodyDTO body = new CompanyCertReqBodyDTO();
        body.setSubjectName(subjectName);
        body.setAuthMode(authMode);
        body.setSubjectCode(subjectCode);
        body.setLegalPersonName(legalPersonName);
        body.setLegalPersonIdNumber(legalPersonIdNumber);
        body.setLicense(base64License);
        body.setCompanyType(companyType);
        body.setAgentPhone(agentPhone);
        body.setAuthCode(authCode);
        body.setMethodDetail(methodDetail);
        // Passes no SMS code and no history contract, as for a first certification.
        return companyCert(uDID, body, null, null);
    }

    /**
     * Company counterpart of reUserCert: the phone and its SMS code stand in for the license.
     */
    @Override
    public Observable<ChainCertResult<CompanyCertInfoStoreItem>> reCompanyCert(final String uDID, final String phone, final String smsCode) {
        // Errors with IllegalStateException when no company certification is stored. The body is
        // rebuilt from the stored info, so the license stays null, and the given phone replaces
        // the stored agent phone.
        return getLatestCertStoreInfo(uDID, Config.StoreType.TYPE_COMPANY_CERT_INFO, CompanyCertInfoStoreItem.class)
                .flatMap(new Function<CompanyCertInfoStoreItem, ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>>>() {
                    @Override
                    public ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>> apply(CompanyCertInfoStoreItem info) throws Exception {
                        final CompanyCertReqBodyDTO body = new CompanyCertReqBodyDTO();
                        body.setSubjectName(info.getSubjectName());
                        body.setAuthMode(info.getAuthMode());
                        body.setSubjectCode(info.getSubjectCode());
                        body.setLegalPersonName(info.getLegalPersonName());
                        body.setLegalPersonIdNumber(info.getLegalPersonIdNumber());
                        body.setCompanyType(info.getCompanyType());
                        body.setAgentPhone(phone);
                        return companyCert(uDID, body, smsCode, info.getContractAddress());
                    }
                });
    }

    /**
     * Shared by first certification and renewal. Everything from the key lookup to the store write
     * runs per subscription inside defer.
     */
    private Observable<ChainCertResult<CertUserInfoStoreItem>> userCert(final String uDID,
                                                                        final String userName,
                                                                        final String documentType,
                                                                        final String userIdNumber,
                                                                        final String phone,
                                                                        final String base64Face1,
                                                                        final String base64Face2,
                                                                        final String base64Face3,
                                                                        @Nullable final String smsCode,
                                                                        @Nullable final String historyContract) {
        return Observable.defer(new Callable<ObservableSource<ChainCertResult<CertUserInfoStoreItem>>>() {
            @Override
            public ObservableSource<ChainCertResult<CertUserInfoStoreItem>> call() throws Exception {
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                // Looked up before signing because the same pair signs the body and later supplies
                // the public key in the result.
                final Sm2KPair dataKPair = getUserDPKPair(uDID);
                final UserCertByIdCardReqBodyDTO body = new UserCertByIdCardReqBodyDTO();
                body.setDid(uDID);
                body.setName(userName);
                body.setDocumentType(documentType);
                body.setIdNumber(userIdNumber);
                body.setPhone(phone);
                body.setFace1(base64Face1);
                body.setFace2(base64Face2);
                body.setFace3(base64Face3);
                body.setCode(smsCode);
                body.setHistoryContract(historyContract);
                // Set last, just before signing, so the signed timestamp is the one that is sent.
                body.setTimestamp(System.currentTimeMillis());
                // Runs after every setter so that the signature is computed from the final field
                // values.
                SignUtils.signByDPK(body, dataKPair.getPrivateKey());

                return XXF.getApiService(CertApiServce.class)
                        .userCertByIdCard(body)
                        .map(new ResponseDTOSimpleFunction<JsonElement>())
                        .flatMap(new Function<JsonElement, ObservableSource<ChainCertResult<CertUserInfoStoreItem>>>() {
                            @Override
                            public ObservableSource<ChainCertResult<CertUserInfoStoreItem>> apply(JsonElement result) throws Exception {
                                // Needs a JSON object with a contractAddress member. A non-object
                                // reply throws IllegalStateException and a missing member gives
                                // NullPointerException; either ends the stream before anything is
                                // stored.
                                final String contractAddress = result.getAsJsonObject().get("contractAddress").getAsString();
                                // The stored info is built from the caller's inputs plus the
                                // returned address, so the faces and the SMS code are never
                                // stored.
                                return storeCertInfo(uDID, Config.StoreType.TYPE_USER_CERT_INFO, contractAddress, result, dataKPair,
                                        new CertUserInfoStoreItem(userName, userIdNumber, documentType, phone, contractAddress));
                            }
                        });
            }
        });
    }

    /**
     * Writes did, code, history contract and timestamp into the caller's body, so the body passed
     * in is changed and then signed.
     */
    private Observable<ChainCertResult<CompanyCertInfoStoreItem>> companyCert(final String uDID,
                                                                              final CompanyCertReqBodyDTO body,
                                                                              @Nullable final String smsCode,
                                                                              @Nullable final String historyContract) {
        return Observable.defer(new Callable<ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>>>() {
            @Override
            public ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>> call() throws Exception {
                ObjectUtils.requireNonNull(uDID, "uDID param is null");
                final Sm2KPair dataKPair = getUserDPKPair(uDID);
                body.setDid(uDID);
                body.setCode(smsCode);
                body.setHistoryContract(historyContract);
                body.setTimestamp(System.currentTimeMillis());
                // Signed only after did, code, history contract and timestamp are set, so the
                // signature covers them.
                SignUtils.signByDPK(body, dataKPair.getPrivateKey());

                return XXF.getApiService(CertApiServce.class)
                        .companyCert(body)
                        .map(new ResponseDTOSimpleFunction<JsonElement>())
                        .flatMap(new Function<JsonElement, ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>>>() {
                            @Override
                            public ObservableSource<ChainCertResult<CompanyCertInfoStoreItem>> apply(JsonElement result) throws Exception {
                                // Expects the same reply shape as the personal path:
                                // contractAddress here, and txHash in storeCertInfo, must be
                                // present.
                                final String contractAddress = result.getAsJsonObject().get("contractAddress").getAsString();
                                // The info is taken from the signed body. On a renewal it
                                // therefore keeps the stored subject details and the new phone,
                                // and the license is never stored.
                                return storeCertInfo(uDID, Config.StoreType.TYPE_COMPANY_CERT_INFO, contractAddress, result, dataKPair,
                                        new CompanyCertInfoStoreItem(body.getSubjectName(), body.getSubjectCode(), body.getAuthMode(),
                                                body.getCompanyType(), body.getLegalPersonName(), body.getLegalPersonIdNumber(),
                                                body.getAgentPhone(), contractAddress));
                            }
                        });
            }
        });
    }

    /**
     * Keeps the cert info under its contract address and gives the chain result of the cert.
     */
    private <T extends Serializable> Observable<ChainCertResult<T>> storeCertInfo(final String uDID,
                                                                                  Config.StoreType storeType,
                                                                                  String contractAddress,
                                                                                  JsonElement result,
                                                                                  final Sm2KPair dataKPair,
                                                                                  final T certInfo) {
        // Read before any storing, so a reply without txHash fails without writing to the store.
        final String txHash = result.getAsJsonObject().get("txHash").getAsString();
        final StoreItem<String> storeItem = new StoreItem<>();
        storeItem.setDid(uDID);
        storeItem.setDataType(storeType.getValue());
        // Keying by contract address gives each certification its own item; a renewal whose reply
        // carries a different address adds an item rather than replacing one.
        storeItem.setDataId(contractAddress);
        // Stored as a JSON string, which getUserCertStoreInfo and getLatestCertStoreInfo parse
        // back with JsonUtils.toBean.
        storeItem.setData(JsonUtils.toJsonString(certInfo));
        // The result is emitted only after the store call emits its version. A store error ends
        // the whole call with that error, even though the server has already answered.
        return InnerStoreRepositoryImpl.getInstance().store(storeItem, true)
                .map(new Function<Long, ChainCertResult<T>>() {
                    @Override
                    public ChainCertResult<T> apply(Long version) throws Exception {
                        // The public key placed in the result is that of the data key pair that
                        // signed the request.
                        return new ChainCertResult<T>(uDID, null, txHash, null, dataKPair.getPublicKey(), certInfo);
                    }
                });
    }

    /**
     * Only the size of the list matters: an empty list gives false, and any item gives true.
     */
    private Observable<Boolean> isCert(String uDID, Config.StoreType storeType) {
        return InnerStoreRepositoryImpl.getInstance()
                .getStore(uDID, storeType.getValue(), false)
                .map(new Function<List<StoreItem<String>>, Boolean>() {
                    @Override
                    public Boolean apply(List<StoreItem<String>> storeItems) throws Exception {
                        return !storeItems.isEmpty();
                    }
                });
    }

    /**
     * The info of the last cert stored (the store lists items in the order they were first stored).
     */
    private <T> Observable<T> getLatestCertStoreInfo(String uDID, Config.StoreType storeType, final Class<T> clazz) {
        // Example: with three items stored, index 2, the third item, is parsed into clazz. An
        // empty list becomes an IllegalStateException, which reUserCert and reCompanyCert pass on
        // as an error.
        return InnerStoreRepositoryImpl.getInstance()
                .getStore(uDID, storeType.getValue(), true)
                .map(new Function<List<StoreItem<String>>, T>() {
                    @Override
                    public T apply(List<StoreItem<String>> storeItems) throws Exception {
                        if (storeItems.isEmpty()) {
                            throw new IllegalStateException("no certification is stored for this uDID");
                        }
                        return JsonUtils.toBean(storeItems.get(storeItems.size() - 1).getData(), clazz);
                    }
                });
    }

    /**
     * The null check sits inside defer, so a null address arrives as an error on subscription.
     */
    private Observable<ChainedContractStoreInfoDTO> getCertContractInfo(final String contractAddress) {
        return Observable.defer(new Callable<ObservableSource<ChainedContractStoreInfoDTO>>() {
            @Override
            public ObservableSource<ChainedContractStoreInfoDTO> call() throws Exception {
                ObjectUtils.requireNonNull(contractAddress, "contractAddress param is null");
                return XXF.getApiService(CertApiServce.class)
                        .getContractInfo(contractAddress)
                        .map(new ResponseDTOSimpleFunction<ChainedContractStoreInfoDTO>());
            }
        });
    }

    /**
     * Reads the whole file into memory and returns standard Base64. Try-with-resources closes the
     * source even when reading fails, and a missing file throws FileNotFoundException.
     */
    private static String readBase64(File file) throws Exception {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readByteString().base64();
        }
    }
}
