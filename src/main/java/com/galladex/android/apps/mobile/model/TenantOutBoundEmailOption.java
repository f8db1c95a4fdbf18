/*
 * Lists the three outbound email choices a tenant can be set to.
 */
package com.galladex.android.apps.mobile.model;

public enum TenantOutBoundEmailOption {
    DefaultEmailClient,
    GoodForEnterprise,
    DoNotAllowEmails
}
