package kd.tsc.tso.common.constants.offer;

/**
 * Marker of the head-information form plug-ins of offers and onboarding records.
 */
public interface OfferHeadInfoConstants {
}
