/*
 * Plain data beans for the account configuration that bbase.account() builds once. The material
 * bean and its others list are created with the object, and no setter replaces them, so callers
 * add materials by changing the list from getMaterial().getOthers().
 */
package com.daltedex.business.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's configuration: the server domain (davinci) and the ad materials with their ids.
 */
public class AccountConfig {
    /**
     * Starts null; DavinciHelper.getDomain falls back to the server region when this bean or its
     * domain is null or empty.
     */
    private DavinciBean davinci;
    private MaterialsBean material = new MaterialsBean();

    public DavinciBean getDavinci() {
        return davinci;
    }

    public void setDavinci(DavinciBean davinci) {
        this.davinci = davinci;
    }

    public MaterialsBean getMaterial() {
        return material;
    }

    public static class DavinciBean {
        private String domain;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }

    public static class MaterialsBean {
        private List<MaterialBean> others = new ArrayList<>();

        public List<MaterialBean> getOthers() {
            return others;
        }
    }

    public static class MaterialBean {
        private int davinciId;

        public MaterialBean(int davinciId) {
            this.davinciId = davinciId;
        }

        public int getDavinciId() {
            return davinciId;
        }
    }
}
