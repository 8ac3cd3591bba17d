/*
 * Carries what an ad request against a content stream needs beyond the base configuration: an
 * account id, the stream URL with its encryption type, an account pid that defaults to "g", and an
 * optional date. Apart from the constructor, the stream URL and its encryption type can only be
 * set together.
 */
package tv.freewheel.ad.request.config;

import java.util.Date;

import tv.freewheel.ad.interfaces.IConstants;

public class CTSAdRequestConfiguration extends AdRequestConfiguration {
    private String accountId;
    private String contentStreamURL;

    private IConstants.CTSUrlEncryptionType encryptionTypeForContentStreamURL;

    public IConstants.CTSUrlEncryptionType getEncryptionTypeForContentStreamURL() {
        return encryptionTypeForContentStreamURL;
    }

    public String getContentStreamURL() {
        return contentStreamURL;
    }

    public void setContentStreamURLWithEncryptionType(String contentStreamURL, IConstants.CTSUrlEncryptionType encryptionTypeForContentStreamURL) {
        this.contentStreamURL = contentStreamURL;
        this.encryptionTypeForContentStreamURL = encryptionTypeForContentStreamURL;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    private String accountPid;

    public String getAccountPid() {
        return accountPid;
    }

    public void setAccountPid(String accountPid) {
        this.accountPid = accountPid;
    }

    /**
     * Stored and returned as the same Date object, not a copy.
     */
    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public CTSAdRequestConfiguration(String serverUrl, String networkId, String accountId, String contentStreamURL, IConstants.CTSUrlEncryptionType encryptionTypeForContentStreamURL) {
        super(serverUrl, networkId);
        // The base class first receives the URL unchanged; this step then stores it with one
        // trailing slash removed, e.g. a/b// becomes a/b/. serverUrl must not be null.
        if(serverUrl.endsWith("/")) {
            serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
        }
        this.setServerURL(serverUrl);
        this.accountId = accountId;
        this.contentStreamURL = contentStreamURL;
        this.encryptionTypeForContentStreamURL = encryptionTypeForContentStreamURL;
        this.accountPid = "g";
    }
}
