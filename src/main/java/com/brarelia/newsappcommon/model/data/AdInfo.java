/*
 * Holds an ad unit id and, for each product name, a list of allowed width and height sizes. Sizes
 * are added one at a time and read back as an array.
 */
package com.brarelia.newsappcommon.model.data;

import java.util.ArrayList;
import java.util.HashMap;

public class AdInfo {
    private String adUnitId;
    public static class AdSize {
        public int width;
        public int height;

        public AdSize (final int width, final int height) {
            this.width = width;
            this.height = height;
        }
    }
    private final HashMap<String, ArrayList <AdSize>> adUnitSizes = new HashMap<>();

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Duplicate sizes are kept. A new product name gets a fresh list, which the put then stores.
     */
    public void addAdUnitSize (final String productName, final AdSize size) {
        ArrayList<AdSize> sizes = adUnitSizes.get(productName);
        if (sizes == null) {
            sizes = new ArrayList<>();
        }
        sizes.add(size);
        adUnitSizes.put(productName, sizes);
    }

    /**
     * An unknown name gives an empty array, never null. The result is a new array, so changing it
     * leaves the stored list alone, but the AdSize objects inside are shared.
     */
    public AdSize[] getAdUnitSizes (final String productName) {
        final ArrayList<AdSize> sizes = adUnitSizes.get(productName);
        if (sizes == null) {
            return new AdSize[0];
        }
        return sizes.toArray(new AdSize[sizes.size()]);
    }
}
