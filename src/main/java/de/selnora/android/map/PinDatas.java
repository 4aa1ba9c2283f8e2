/*
 * Holds a page of pin data: a list of entries keyed by hash link, plus a total count and a page
 * count given by the caller. count is stored apart from the list; the merge, replace and clear
 * methods reset it to the list size, and the constructor and addPinData leave it unchanged.
 */
package de.selnora.android.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class PinDatas implements Serializable {

    private static final long serialVersionUID = 1577194994554799953L;
    private int count = 0;
    private int pageCount = 0;
    private ArrayList<PinData> pinDatas;

    public PinDatas(int count, int pageCount, ArrayList<PinData> pinDatas) {
        super();
        this.setCount(count);
        this.setPageCount(pageCount);
        this.setPinDatas(pinDatas);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<PinData> getPinDatas() {
        return pinDatas;
    }

    public void setPinDatas(ArrayList<PinData> pinDatas) {
        this.pinDatas = pinDatas;
    }

    /**
     * A linear search that returns the first entry whose hash link equals the argument, or null if
     * none matches.
     */
    public PinData getPinDataByHash(String hashLink) {
        PinData pinData = null;
        for (PinData data : this.pinDatas) {
            if (data.getHashLink().equals(hashLink)) {
                pinData = data;
                break;
            }
        }
        return pinData;
    }

    /**
     * Merges another set, skipping entries whose hash link is already held. The check runs against
     * the entries held before the merge, so existing a,b plus incoming b,c,c gives a,b,c,c. A new
     * list replaces the old one, count becomes its size, and the page count is kept.
     */
    public void addPinDatas(PinDatas pindatas) {
        if (pindatas != null) {
            ArrayList<PinData> copy = new ArrayList<PinData>(this.pinDatas);
            for (PinData pData : pindatas.getPinDatas()) {
                // only add entries whose hash link is not yet present
                boolean isNew = true;
                for (PinData pinData : this.pinDatas) {
                    if (pData.getHashLink().equals(pinData.getHashLink())) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    copy.add(pData);
                }
            }
            this.pinDatas = new ArrayList<PinData>(copy);
            this.setCount(this.pinDatas.size());
        }
    }

    public void addPinData(PinData data) {
        this.pinDatas.add(data);
    }

    public void ClearAndAddPinDatas(Collection<PinData> pinDatas) {
        this.pinDatas.clear();
        this.pinDatas.addAll(pinDatas);
        this.count = pinDatas.size();
    }

    public void clear() {
        this.pinDatas.clear();
        this.count = pinDatas.size();
    }

    public int size() {
        return pinDatas.size();
    }

}
