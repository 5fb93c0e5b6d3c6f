/*
 * Protects a string by TEA-encrypting it under the user's did, cutting the ciphertext at random
 * positions, and having super nodes encrypt each piece; recovery runs the same steps in reverse.
 * For storing, the chunks from splitData go to encrypt, which sends each one to a randomly chosen
 * super node and collects the results in chunk order. For reading, decrypt asks the node recorded
 * in a part to decrypt it using phone and code. composeData then reorders the decrypted parts,
 * joins them and TEA-decrypts the result. encrypt and decrypt fetch the node list from
 * NodeRepositoryImpl on every call, and getInstance hands out one shared instance.
 */
package com.syveno.sdk.source;

import android.support.annotation.IntRange;
import android.text.TextUtils;

import com.syveno.sdk.api.EncryptApiService;
import com.syveno.sdk.common.encrypt.SignUtils;
import com.syveno.sdk.common.encrypt.TEAUtils;
import com.syveno.sdk.http.ResponseDTOSimpleFunction;
import com.syveno.sdk.model.DecryptReqBodyDTO;
import com.syveno.sdk.model.EncryptReqBodyDTO;
import com.syveno.sdk.model.EncryptResultDTO;
import com.syveno.sdk.model.NodeServiceDecryptedPartItem;
import com.syveno.sdk.model.NodeServiceEncryptedPartItem;
import com.syveno.sdk.model.NodeServiceItem;
import com.syveno.sdk.model.NodeServiceType;
import com.xxf.arch.XXF;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

final class NodeEncryptRepositoryImpl implements NodeEncryptService, BaseRepo {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile NodeEncryptRepositoryImpl INSTANCE;

    static NodeEncryptRepositoryImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (NodeEncryptRepositoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NodeEncryptRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 将明文用TEA加密后，在随机位置切分成若干块，用于对外存储
     * <p>
     * 用于恢复明文的被切割的所有sharding的节点，必须存在于当前节点列表中，否者无法恢复
     *
     * @param data 待切分的明文数据
     * @param uDid TEA加密的key
     * @param partNum 切分的块数
     * @return
     */
    public final List<String> splitData(String data, String uDid,
                                  @IntRange(from = 0L, to = Long.MAX_VALUE) int partNum) {
        // The TEA key is the did string itself, so composeData must get the same uDid to reverse
        // this.
        final String encryptedData = TEAUtils.encryptString(data, uDid);
        final int length = encryptedData.length();

        // partNum chunks need partNum-1 cut points plus the fixed ends 0 and length, hence a
        // target list size of sliceCount+2; with partNum 0 or 1 the loop adds nothing and the
        // whole ciphertext is one chunk.
        int sliceCount = partNum - 1;
        List<Integer> splitIndexs = new ArrayList<>(Arrays.asList(
                0,
                length));
        // Draws lie in [0, length) and duplicates, including 0 itself, are skipped, so cut points
        // are distinct and no chunk is empty; e.g. length 10 with partNum 3 needs four points: 0
        // and 10 plus two draws such as 7 and 3.
        while ((splitIndexs.size() < sliceCount + 2)) {  //生成切割的位置
            final int index = new Random().nextInt(length);
            if (!splitIndexs.contains(index))
                splitIndexs.add(index);
        }
        // Sorted, the example becomes [0,3,7,10]; consecutive pairs give substrings [0,3), [3,7)
        // and [7,10), which concatenate back to the ciphertext in list order.
        Collections.sort(splitIndexs);
        List<String> splitStringList = new ArrayList<>();   //切分后的字符串列表
        for (int i = 0; i < splitIndexs.size() - 1; i++) {
            splitStringList.add(encryptedData.substring(splitIndexs.get(i), splitIndexs.get(i + 1)));
        }
        return splitStringList;
    }

    /**
     * 将切分的data块按顺序拼接并用TEA解密，恢复成原始的明文数据
     *
     * @param partItems 切分块的集合
     * @param uDid
     * @return
     */
    public final String composeData(List<NodeServiceDecryptedPartItem> partItems, String uDid) {

        /**
         * 按照切分的位置，从0-length重新组装
         */
        Collections.sort(partItems, new Comparator<NodeServiceDecryptedPartItem>() {
            @Override
            public int compare(NodeServiceDecryptedPartItem o1, NodeServiceDecryptedPartItem o2) {
                return o1.getNo() - o2.getNo();
            }
        });
        final StringBuilder sb = new StringBuilder();
        for (NodeServiceDecryptedPartItem partItem : partItems) {
            sb.append(partItem.getValue());
        }

        //解密
        return TEAUtils.decryptString(sb.toString(), uDid);
    }

    /**
     * 将每个切分块随机提交到某个超级节点上进行加密
     *
     * @param uDid     用户的did
     * @param partData data被切分后的数据
     * @return
     */
    public final Observable<List<NodeServiceEncryptedPartItem>> encrypt(final String uDid, final List<String> partData) {
        // The super node list is fetched first, and all chunk requests are built inside flatMap,
        // once for each list emitted.
        return NodeRepositoryImpl.getInstance()
                .getNodeService(NodeServiceType.TYPE_SUPER_NODE) //获取超级节点服务列表
                .flatMap(new Function<List<NodeServiceItem>, ObservableSource<List<NodeServiceEncryptedPartItem>>>() {
                    @Override
                    public ObservableSource<List<NodeServiceEncryptedPartItem>> apply(List<NodeServiceItem> nodeServiceItems) throws Exception {
                        List<Observable<NodeServiceEncryptedPartItem>> encryptObservables = new ArrayList<>();
                        /**
                         * 全部 encrypt 动作完成后，返回结果值
                         */
                        for (int i = 0; i < partData.size(); i++) {
                            final int index = i;
                            String splitData = partData.get(i);

                            //随机获取service节点
                            final NodeServiceItem nodeServiceItem = nodeServiceItems.get(new Random().nextInt(nodeServiceItems.size()));
                            final String serviceDid = nodeServiceItem.getDid();

                            //encrypt body auth
                            final EncryptReqBodyDTO encryptReqBodyDTO = new EncryptReqBodyDTO();
                            encryptReqBodyDTO.setDid(uDid);
                            encryptReqBodyDTO.setData(splitData);
                            encryptReqBodyDTO.setTimestamp(System.currentTimeMillis());
                            // Each chunk request is signed separately with the data private key
                            // that getUserDPK returns for uDid, after its own timestamp is set.
                            final String dpk = getUserDPK(uDid);
                            SignUtils.signByDPK(encryptReqBodyDTO, dpk);

                            //发起encrypt原始请求获取encrypt原始请求结果做各种格式转化操作
                            final String serviceUrl = getCompleteUrl(nodeServiceItem.getUrl(), EncryptApiService.ENCRYPT_SECOND_HALF_URI);
                            encryptObservables.add(
                                    XXF.getApiService(EncryptApiService.class).
                                            encrypt(serviceUrl, encryptReqBodyDTO)
                                            .map(new ResponseDTOSimpleFunction<EncryptResultDTO>())
                                            .map(new Function<EncryptResultDTO, NodeServiceEncryptedPartItem>() {
                                                @Override
                                                public NodeServiceEncryptedPartItem apply(EncryptResultDTO encryptResultDTO) throws Exception {
                                                    // The item records the chunk position, the chosen
                                                    // node's did and the key id the node returned;
                                                    // decrypt later reads a service did and key id from
                                                    // each item to pick the node and fill its request.
                                                    return new NodeServiceEncryptedPartItem(
                                                            index,
                                                            serviceDid,
                                                            encryptResultDTO.getData(),
                                                            encryptResultDTO.getKeyId());
                                                }
                                            })
                            );
                        }

                        // zip waits for one result from every chunk request and emits them in
                        // encryptObservables order, which is chunk order; any failed request fails
                        // the whole result, and an empty partData list completes without emitting
                        // a list.
                        return Observable.zip(encryptObservables, new Function<Object[], List<NodeServiceEncryptedPartItem>>() {
                            @Override
                            public List<NodeServiceEncryptedPartItem> apply(Object[] objects) throws Exception {
                                List<NodeServiceEncryptedPartItem> result = new ArrayList<>();
                                for (Object obj : objects) {
                                    result.add((NodeServiceEncryptedPartItem) obj);
                                }
                                return result;
                            }
                        });
                    }
                });
    }

    /**
     * 采用phone&code的身份验证去node节点解密数据的一部分
     *
     * @param phone                  用户提供phone&code信息
     * @param code
     * @param encryptedPartItem      encrypt过的某一块数据（存储在某个节点上的一部分）
     * @param uDid                   用户的did
     * @return 解密decrypt后的某一部分的node切分数据
     */
    public final Observable<NodeServiceDecryptedPartItem> decrypt(final String uDid, final NodeServiceEncryptedPartItem encryptedPartItem, final String phone, final String code) {
        return NodeRepositoryImpl.getInstance()
                .getNodeService(NodeServiceType.TYPE_SUPER_NODE)
                .flatMap(new Function<List<NodeServiceItem>, ObservableSource<NodeServiceDecryptedPartItem>>() {
                    @Override
                    public ObservableSource<NodeServiceDecryptedPartItem> apply(List<NodeServiceItem> nodeServiceItems) throws Exception {
                        // Linear search for the node whose did equals the part's service did; the
                        // first match is used, and the request goes only to that node.
                        for (NodeServiceItem nodeServiceItem : nodeServiceItems) {
                            String serviceDid = encryptedPartItem.getServiceDid();
                            //查找到对应dc的service信息
                            if (TextUtils.equals(serviceDid, nodeServiceItem.getDid())) {
                                final String serviceUrl = getCompleteUrl(nodeServiceItem.getUrl(), EncryptApiService.DECRYPT_SECOND_HALF_URI);
                                final String serviceName = nodeServiceItem.getName();

                                // This request is not signed: the node gets the user's phone and
                                // code for authentication, plus the stored ciphertext and its key
                                // id.
                                return XXF.getApiService(EncryptApiService.class).decrypt(serviceUrl, new DecryptReqBodyDTO(
                                        uDid, //目标的要被解秘的did
                                        phone,
                                        code,
                                        encryptedPartItem.getValue(),
                                        encryptedPartItem.getKeyId()))
                                        .map(new ResponseDTOSimpleFunction<String>())
                                        .map(new Function<String, NodeServiceDecryptedPartItem>() {
                                            @Override
                                            public NodeServiceDecryptedPartItem apply(String decryptedPartData) throws Exception {
                                                return new NodeServiceDecryptedPartItem(
                                                        serviceName,
                                                        encryptedPartItem,
                                                        decryptedPartData);
                                            }
                                        });
                            }
                        }
                        // Reached when no listed super node has the recorded did, for instance
                        // when the node list changed after the part was encrypted; the error
                        // message carries that did.
                        return Observable.error(new RuntimeException(String.format("查询不到对应的decrypt服务:%s", encryptedPartItem.getServiceDid())));
                    }
                });
    }

    /**
     * Joins a base URL and a path with exactly one slash between them: base "x/api" with "enc"
     * gives "x/api/enc", and base "x/api/" gives the same result.
     */
    private String getCompleteUrl(String serviceUrl, String apiName) {
        String url = "";
        if (serviceUrl.endsWith("/")) {
            url = serviceUrl + apiName;
        } else {
            url = serviceUrl + "/" + apiName;
        }
        return url;
    }
}
