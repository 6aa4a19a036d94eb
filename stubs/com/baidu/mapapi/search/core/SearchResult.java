// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): base of search results.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public SearchResult() {
    }

    public SearchResult(ERRORNO error) {
        this.error = error;
    }

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }
}
