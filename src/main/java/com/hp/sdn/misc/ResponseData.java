/*
 * Holds one HTTP response: status code, reason phrase, headers and body. The body array is copied
 * when it is stored and on every call to data(), so neither the producer nor a caller can change
 * the stored bytes. The header list is kept and returned as given.
 */
package com.hp.sdn.misc;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ResponseData {
    private int statusCode;
    private String statusPhrase;
    private byte[] data;
    private List<Header> headers; 
    
    public ResponseData(int status, String phrase, List<Header> headers, byte[] data) {
        this.statusCode = status;
        this.statusPhrase = phrase;
        this.headers = headers;
        this.data = data.clone();
    }
    
    public ResponseData(int status, String phrase, byte[] data) {
        this.statusCode = status;
        this.statusPhrase = phrase;
        // Starts with an empty header list, never null.
        this.headers = new ArrayList<Header>(1);
        this.data = data.clone();
    }
    
    public List<Header> headers() {
        return headers;
    }
    
    public int status() {
        return statusCode;
    }
    
    public String statusPhrase() {
        return statusPhrase;
    }
    
    public byte[] data() {
        return data.clone();
    }
}
