/*
 * Empty model class with no fields or methods; the annotation suppresses the weaker-access
 * warning.
 */
package com.tallatia.mobile.onboardingsdk.models;

@SuppressWarnings("WeakerAccess")
public class OnboardingPartnerscriptInfo
{
}
