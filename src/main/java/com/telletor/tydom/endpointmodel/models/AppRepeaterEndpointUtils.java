/*
 * Repeater whose usage is not fixed: it keeps the bound endpoint's first usage string and maps it
 * through AppUsage.getAppUsage.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;

/**
 * The type Repeater endpoint.
 */
public class AppRepeaterEndpointUtils extends AppEndpointUtils {

    private String usage;

    public void setIEndpoint(IEndpoint iep){
        super.setIEndpoint(iep);
        // Before an endpoint is bound this is null, and getUsage passes that null on.
        usage = iep.getFirstUsage();
    }

    @Override
    public AppUsage getUsage() {
        return AppUsage.getAppUsage(usage);
    }

}
