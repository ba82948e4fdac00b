/*
 * Result for one event: its event and game ids plus the user-info and product-info parts. Fields
 * are set only by the full constructor; the no-argument one leaves them all null, so each getter
 * may return null.
 */
package com.zenritor.android.model;

public class EventInfoResponse {
    private String eventId;
    private String gameId;
    private UserInfoResponse userInfoResponse;
    private ProductInfosResponse productInfosResponse;

    public EventInfoResponse() {
    }

    public EventInfoResponse(String eventId, String gameId, UserInfoResponse userInfoResponse, ProductInfosResponse productInfosResponse) {
        this.eventId = eventId;
        this.gameId = gameId;
        this.userInfoResponse = userInfoResponse;
        this.productInfosResponse = productInfosResponse;
    }

    public String getEventId() {
        return eventId;
    }

    public String getGameId() {
        return gameId;
    }

    public UserInfoResponse getUserInfoResponse() {
        return userInfoResponse;
    }

    public ProductInfosResponse getProductInfosResponse() {
        return productInfosResponse;
    }
}
