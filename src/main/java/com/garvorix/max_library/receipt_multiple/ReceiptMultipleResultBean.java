/*
 * Mutable holder for one picture's receipt result. Its fields are public and read or written
 * directly, and only upLoadId, code and errorMrsage have setters, for the upload step to fill in
 * after recognition.
 */
package com.garvorix.max_library.receipt_multiple;

import java.util.List;

/**
 * One picture's result: the recognition answer (result) with the fields the verification step
 * adds, then the upload's id, or code 203 and errorMrsage when the upload fails.
 */
public class ReceiptMultipleResultBean {
    public List<ResultBean> result;
    public String imgPath;
    public String chaeck_receipt_state;
    public String upLoadId;
    /**
     * Being an int field, code stays 0 until setCode is called.
     */
    public int code;
    public String errorMrsage;

    public void setUpLoadId(String upLoadId) {
        this.upLoadId = upLoadId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMrsage(String errorMrsage) {
        this.errorMrsage = errorMrsage;
    }

    /**
     * Pairs one recognised receipt's type with its details.
     */
    public static class ResultBean {
        public String type;
        public Details details;
    }

    /**
     * All fields are strings, amounts included, so they keep the exact text the service returned.
     */
    public static class Details {
        public String number;
        public String code;
        public String check_code;
        public String pretax_amount;
        public String total;
        public String date;
    }
}
