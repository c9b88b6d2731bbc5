package kd.tsc.tso.common.enums.offer.status;

/**
 * A status of an offer, its letter or its onboarding, with its display name.
 */
public interface IOfferStatus {

    String getName();
}
