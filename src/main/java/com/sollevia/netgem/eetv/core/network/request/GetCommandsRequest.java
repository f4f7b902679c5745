/*
 * Query for a paged list of commands, filtered by status, type and since and modified-since dates,
 * optionally across all devices, with a template name and a nested Container. Setters return this
 * for chaining. setEETVTemplate stores the TEMPLATE constant into the same field that setTemplate
 * writes, so whichever of the two runs last wins.
 */
package com.sollevia.netgem.eetv.core.network.request;

import java.util.Date;

public class GetCommandsRequest {

    /**
     * Read only by setEETVTemplate. template stays null until one of the two template setters
     * runs.
     */
    private static final String TEMPLATE = "eetv";

    private boolean fromAllDevices;
    private Date since;
    private Date modifiedSince;
    private String status;
    private String type;
    /**
     * page and pageSize start at 0 and are stored without range checks.
     */
    private int page;
    private int pageSize;
    private String template;
    /**
     * Created eagerly, so getContainer returns a non-null value unless setContainer(null) is
     * called.
     */
    private Container container = new Container();

    public GetCommandsRequest() {
    }

    public boolean isFromAllDevices() {
        return fromAllDevices;
    }

    public GetCommandsRequest setFromAllDevices(boolean fromAllDevices) {
        this.fromAllDevices = fromAllDevices;
        return this;
    }

    public Date getSince() {
        return since;
    }

    public GetCommandsRequest setSince(Date since) {
        this.since = since;
        return this;
    }

    public Date getModifiedSince() {
        return modifiedSince;
    }

    public GetCommandsRequest setModifiedSince(Date modifiedSince) {
        this.modifiedSince = modifiedSince;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public GetCommandsRequest setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getType() {
        return type;
    }

    public GetCommandsRequest setType(String type) {
        this.type = type;
        return this;
    }

    public int getPage() {
        return page;
    }

    public GetCommandsRequest setPage(int page) {
        this.page = page;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public GetCommandsRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public String getTemplate() {
        return template;
    }

    public GetCommandsRequest setTemplate(String template) {
        this.template = template;
        return this;
    }

    public GetCommandsRequest setEETVTemplate() {
        this.template = TEMPLATE;
        return this;
    }

    public Container getContainer() {
        return container;
    }

    public GetCommandsRequest setContainer(Container container) {
        this.container = container;
        return this;
    }

    /**
     * Container has no setter for outputFormat, so every instance holds "json".
     */
    public static class Container {

        private String outputFormat = "json";

        public Container() {
        }
    }
}
