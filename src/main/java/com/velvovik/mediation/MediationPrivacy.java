/*
 * Privacy questions each adapter can ask per network name. Only GDPR applicability is a plain yes
 * or no.
 */
package com.velvovik.mediation;

/**
 * The user's privacy answers for a network. Null means unknown.
 */
public interface MediationPrivacy {
    Boolean hasConsentGDPR(String network);

    Boolean isOutSaleCCPA(String network);

    Boolean isAppliesCOPPA(String network);

    boolean isAppliesGDPR();
}
