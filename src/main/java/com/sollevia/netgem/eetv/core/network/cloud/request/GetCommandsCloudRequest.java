/*
 * Converts a GetCommandsRequest into its wire form for a command query. create copies the flags,
 * filters and paging values unchanged and formats the two optional dates as zone-less local
 * timestamps. The chained setters let a caller build or adjust the body directly.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.GetCommandsRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GetCommandsCloudRequest {

    /**
     * The pattern has no zone part, so timestamps are written in the formatter's time zone, which
     * for a new SimpleDateFormat is the JVM default.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private boolean fromAllDevices;
    private String since;
    private String modifiedSince;
    private String status;
    private String type;
    private int page;
    private int pageSize;
    private String template;
    private GetCommandsRequest.Container container;

    public boolean isFromAllDevices() {
        return fromAllDevices;
    }

    public GetCommandsCloudRequest setFromAllDevices(boolean fromAllDevices) {
        this.fromAllDevices = fromAllDevices;
        return this;
    }

    public String getSince() {
        return since;
    }

    public GetCommandsCloudRequest setSince(String since) {
        this.since = since;
        return this;
    }

    public String getModifiedSince() {
        return modifiedSince;
    }

    public GetCommandsCloudRequest setModifiedSince(String modifiedSince) {
        this.modifiedSince = modifiedSince;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public GetCommandsCloudRequest setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getType() {
        return type;
    }

    public GetCommandsCloudRequest setType(String type) {
        this.type = type;
        return this;
    }

    public int getPage() {
        return page;
    }

    public GetCommandsCloudRequest setPage(int page) {
        this.page = page;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public GetCommandsCloudRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public String getTemplate() {
        return template;
    }

    public GetCommandsCloudRequest setTemplate(String template) {
        this.template = template;
        return this;
    }

    public GetCommandsRequest.Container getContainer() {
        return container;
    }

    public GetCommandsCloudRequest setContainer(GetCommandsRequest.Container container) {
        this.container = container;
        return this;
    }

    /**
     * A new SimpleDateFormat is built on each call because SimpleDateFormat instances are not safe
     * to share across threads. Locale.UK pins the digits and calendar used in the output.
     */
    public static GetCommandsCloudRequest create(GetCommandsRequest request) {
        GetCommandsCloudRequest cloudRequest = new GetCommandsCloudRequest();
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.UK);

        cloudRequest.setFromAllDevices(request.isFromAllDevices());
        // The since filter is optional: when the request has none, since stays null instead of
        // being formatted. For example, a Date at 09:05:03 local time prints with the time part
        // "T09:05:03" and no offset.
        if (request.getSince() != null) {
            cloudRequest.setSince(dateFormat.format(request.getSince()));
        }
        // Same optional handling for modifiedSince, which is formatted independently of since.
        if (request.getModifiedSince() != null) {
            cloudRequest.setModifiedSince(dateFormat.format(request.getModifiedSince()));
        }
        // Status, type and template pass through unchanged, including null.
        cloudRequest.setStatus(request.getStatus());
        cloudRequest.setType(request.getType());
        // Paging values are copied as-is, with no range check on page or pageSize.
        cloudRequest.setPage(request.getPage());
        cloudRequest.setPageSize(request.getPageSize());
        cloudRequest.setTemplate(request.getTemplate());
        // The request's container object is shared by reference, not copied, so later changes to
        // it show up in this body too.
        cloudRequest.setContainer(request.getContainer());

        return cloudRequest;
    }
}
