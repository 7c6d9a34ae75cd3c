/*
 * Maps caller-supplied property keys to known extra properties without storing the keys in plain
 * form. getExtraProperty hashes the key with TBLSecurityUtils.getSHA256 and compares the result,
 * ignoring case, against each constant's stored hash string in declaration order. Keys that do not
 * match, or whose hash comes back empty, resolve to UNRECOGNIZABLE, so the lookup never returns
 * null.
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public enum TBLExtraProperty {
    ENABLE_RAW_PROP_FULL("e214573905d30571c95cc1c6c2f687070e8e600898c9427a49df44b71618cc81"),
    ALLOW_NON_ORGANIC_OVERRIDE_PROP("778555daab4a5e0ead751cf45366200c93662d2f4bb7ecf5fe2d774906acc1a5"),
    ENABLE_RAW_DATA_PROP("a9aa41c77f240f438384e281dd01fdb3d9aa7fb2881d4810fa4ba20713fcfd49"),
    USE_HTTP_PROP("baa0d06e00b28b527c5f84f73213da12d420f3d9b858101da6ac49a614b71190"),
    MEDIATED_VIA_PROP("df2b722f53e22476ad77d0517b24f14af2489d0ec359b323a4ffc43058403e01"),
    API_PARAMS("c18e6c7f9ce9dedba8a8cbb9e8b245ca0912945611282c140c549f55406a91db"),
    KEEP_DEPENDENCIES_PROP("d52915a2594ff3f5e41445278ebdafa0683df56fb41cdfaab9644ecba67210ef"),
    OVERRIDE_IMAGE_LOAD("bbb39450acad7c6f9972cac101043a8d6ce599b9fe77832310c4e4486c3db62b"),
    FEATURE_FORCE_CLICK_ON_APP("5b0307b74e96de861cd3fe6fb734d5ca914740e9308eaadad505ce654e2c73ad"),
    HOST_NAME("b8c5df6a3342d5f87d7db08263f9549c276b74ad01d70dbf12ff8a5da20d2eb8"),
    SET_GUEH("0f8b6eedac0128b2ed3b5709662b496665f4b94994ea722011bcb05854dba1a1"),
    USE_ONLINE_TEMPLATE("4957751df3ad5a6954cfd868ed8f1e3a13bf2fcd15601b55c807134644e94574"),
    ENABLE_HORIZONTAL_SCROLL_PROP("85026e0729d8bbf1bccc6269f9cf7ab9772b90ad5753ac29b6fa6ea96c9f977a"),
    INIT_ACTIONS("0337a08271785f216907d68a5b6da8d8bcb39bd10cec37dd9f84db85cc80509f"),
    UNIFIED_ID("3d9ab0dd2e243c00f37ee0441fd1cb9846dcf74a9c896d37582107c8fe4e4a03"),
    EVENTS_MANAGER_ENABLE("7197a39376918d849008c03c3e5fa205c5399d749f160d2c2c537c229c852cd1"),
    EVENTS_MANAGER_MAX_QUEUE_SIZE("0656ab3f363fc9ff34b6d5253151e7afae74ffceed7c01763d6ef09bdfc6c7e6"),
    HIDE_SCROLLING_BARS("6ce1d5a5c8c86c76fba8e2f91d51e9bc64d236058a1bc5dbeafbffb73bcbd6e0"),
    ALLOW_FILE_ACCESS("bfdc237e067ce80b93351469888bc2d2c8e255d5dc53a5d4505ce086fe01aa7b"),
    DISABLE_LOCATION_COLLECTION("1ff00acf4d101b7d3a85ccbbbb832bf4a412e63b48c8877b1ee88c9f6840548b"),
    CCPA_DNS("7608fa0fa18cdf9a3fc377c32849d300f060b8c31acdf78a6bbd1c4cc77628fa"),
    KEEP_VIEW_ID("ab439837c2e5d357fc8704c8650499f1e45892880a72e20cf9d5e1bd67887e36"),
    SET_FETCH_POLICY("c1958009c7d582dd3c95d7827787e463bc33ffb9e605b3a44b7a53d1e28df198"),
    DETAILED_ERROR_CODES("52a74ae3a18de3335d4dd38c5e3d492ef5e90f99d6a18b308a55dc49c65b2da4"),
    AUTO_COLLAPSE_ON_ERROR("2605f3ee718aef90f2569a596b000f7ae64572697bc99a440437ab0d9fb890ba"),
    VISIBLE_CHECK_HIDDEN_WIDGET("eb25709fe1f996997985d8335012b85238395bde49e0e74d8b2f4fab38312c8e"),
    ENABLE_OMSDK("80e8316f0af99bb5d5466022fcc3467ac1faf6760a22f5192b956c095f702859"),
    ENABLE_STORIES("a9d5eaa6f5b73f27bb4b1f623a149293e9b10a132cea57f3d23021160e86ebb3"),
    DISABLE_ANR_HANDLER("0c050a0a00dea283e931b42bf81a5ebd13b1da8a005b3d574586541e7d6080dc"),
    ALLOW_AUDIENCE_EXCHANGE_CLICK_OVERRIDE("e8d8dbe881ffc5e474f557d70030f2519ea1e587bb6e94bce806906da0b430c9"),
    SHOW_HOME_PAGE_DEBUG_UI("2215209153b33ad01deb80c1bdbb6bbeb873d227fcf4d306d1294da1eb0cb812"),
    DISABLE_WIDGET_HEIGHT_LIMITATION("bc9b945d20c41c760f74e355728463cc4f12894512a024554363801d7fe791e5"),
    /**
     * Fallback constant returned when no hash matches. It is also part of values(), so getValues
     * includes it.
     */
    UNRECOGNIZABLE("0"); // this is the default inside the getter below

    /**
     * Set only by the constructor and read only by getExtraProperty.
     */
    private String mSha256Value;

    TBLExtraProperty(String sha256Value) {
        mSha256Value = sha256Value;
    }

    /**
     * Returns a new mutable list on each call, so changing it does not affect the enum or other
     * callers.
     */
    public static ArrayList<TBLExtraProperty> getValues() {
        return new ArrayList<>(Arrays.asList(TBLExtraProperty.values()));
    }

    public static TBLExtraProperty getExtraProperty(String key) {
        TBLExtraProperty rv = UNRECOGNIZABLE;
        // The raw key is never compared directly; only its hash is matched against the stored
        // strings.
        String hashValue = TBLSecurityUtils.getSHA256(key);
        // An empty hash skips the loop and leaves the result as UNRECOGNIZABLE.
        if (!TextUtils.isEmpty(hashValue)) {
            for (TBLExtraProperty extraProperty : TBLExtraProperty.values()) {
                // Both sides are lowercased, so a hash in upper or mixed case still matches. The
                // first equal constant wins.
                if (extraProperty.mSha256Value.toLowerCase().equals(hashValue.toLowerCase())) {
                    rv = extraProperty;
                    break;
                }
            }
        }

        return rv;
    }
}
