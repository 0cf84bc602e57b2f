/*
 * Resolves the OM SDK measurement classes, enum constants and methods once by reflection, when the
 * class initializes, and caches them in public static fields so callers can drive ad sessions
 * without compiling against the SDK. The static initializer loads the classes first, then looks up
 * the enum constants and methods that use those classes as parameter types. If any step throws,
 * the handles are reset to null and isAvailable is false. invokeOmid calls a cached method and
 * turns a missing handle or a failed call into an error Result instead of an exception, and the
 * two wrappers at the end feed it fixed return types.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;
import android.view.View;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.exception.OmidException;
import com.elvovia.ad.internal.util.Result;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

/**
 * A wrapper class for the OMID API in the OM SDK. It uses the Reflection API.
 */
public class OmidApi {
    /**
     * Class handles stay null until the static initializer succeeds; later lookups pass them as
     * parameter types, so they must be resolved before any getMethod call that names them.
     */
    public static Class<?> omidClass = null;
    public static Class<?> partnerClass = null;
    public static Class<?> verificationScriptResourceClass = null;
    public static Class<?> adSessionContextClass = null;
    public static Class<?> adSessionConfigurationClass = null;
    public static Class<?> adSessionClass = null;
    public static Class<?> adEventsClass = null;
    public static Class<?> mediaEventsClass = null;
    public static Class<?> creativeTypeClass = null;
    public static Class<?> impressionTypeClass = null;
    public static Class<?> ownerClass = null;
    public static Class<?> friendlyObstructionPurposeClass = null;
    public static Class<?> playerStateClass = null;
    public static Class<?> interactionTypeClass = null;

    /**
     * Enum constants are fetched as plain Objects because their types are only known at run time;
     * callers pass them straight into reflective calls such as createAdSessionConfiguration.
     */
    public static Object nativeDisplayCreativeType = null;
    public static Object videoCreativeType = null;

    public static Object onePixelImpressionType = null;
    public static Object viewableImpressionType = null;
    public static Object otherImpressionType = null;

    public static Object noneOwner = null;
    public static Object nativeOwner = null;

    public static Object videoControlsObstruction = null;
    public static Object closeAdObstruction = null;
    public static Object notVisibleObstruction = null;
    public static Object otherObstruction = null;

    public static Object collapsedPlayerState = null;
    public static Object expandedPlayerState = null;

    public static Object clickInteraction = null;

    /**
     * Method handles are all public methods found with getMethod, so static ones are invoked with
     * a null receiver and instance ones with a session, ad events or media events object.
     */
    public static Method getVersionMethod = null;
    public static Method activateMethod = null;
    public static Method createPartnerMethod = null;
    public static Method createVerificationScriptResourceWithParametersMethod = null;
    public static Method createVerificationScriptResourceWithoutParametersMethod = null;
    public static Method createNativeAdSessionContextMethod = null;
    public static Method createAdSessionConfigurationMethod = null;
    public static Method createAdSessionMethod = null;
    public static Method createAdEventsMethod = null;
    public static Method createMediaEventsMethod = null;
    public static Method registerAdViewMethod = null;
    public static Method addFriendlyObstructionMethod = null;
    public static Method startAdSessionMethod = null;
    public static Method finishAdSessionMethod = null;
    public static Method loadedMethod = null;
    public static Method impressionOccurredMethod = null;
    public static Method startMediaMethod = null;
    public static Method firstQuartileMethod = null;
    public static Method midpointMethod = null;
    public static Method thirdQuartileMethod = null;
    public static Method completeMethod = null;
    public static Method pauseMethod = null;
    public static Method resumeMethod = null;
    public static Method bufferStartMethod = null;
    public static Method bufferFinishMethod = null;
    public static Method playerStateChangeMethod = null;
    public static Method volumeChangeMethod = null;
    public static Method adUserInteractionMethod = null;

    /**
     * Callers can test this before using any handle, since each one is non-null only when the
     * whole lookup finished.
     */
    public static final boolean isAvailable;

    static {
        // The temporary is needed because a static final field cannot be assigned in both the try
        // and the catch: the try might already have assigned it before throwing.
        boolean isAvailableTemp;
        try {
            omidClass =
                    Class.forName("com.iab.omid.library.linecorp1.Omid");
            partnerClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.Partner");
            verificationScriptResourceClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.VerificationScriptResource");
            adSessionContextClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.AdSessionContext");
            adSessionConfigurationClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.AdSessionConfiguration");
            adSessionClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.AdSession");
            adEventsClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.AdEvents");
            mediaEventsClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.media.MediaEvents");
            creativeTypeClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.CreativeType");
            impressionTypeClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.ImpressionType");
            ownerClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.Owner");
            friendlyObstructionPurposeClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.FriendlyObstructionPurpose");
            playerStateClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.media.PlayerState");
            interactionTypeClass =
                    Class.forName("com.iab.omid.library.linecorp1.adsession.media.InteractionType");

            // An unknown name throws OmidException, which the catch below turns into an
            // unavailable SDK rather than a class initialization failure.
            nativeDisplayCreativeType = findEnumConstant(creativeTypeClass, "nativeDisplay");
            videoCreativeType = findEnumConstant(creativeTypeClass, "video");

            onePixelImpressionType = findEnumConstant(impressionTypeClass, "onePixel");
            viewableImpressionType = findEnumConstant(impressionTypeClass, "viewable");
            otherImpressionType = findEnumConstant(impressionTypeClass, "other");

            noneOwner = findEnumConstant(ownerClass, "none");
            nativeOwner = findEnumConstant(ownerClass, "native");

            videoControlsObstruction = findEnumConstant(friendlyObstructionPurposeClass, "VIDEO_CONTROLS");
            closeAdObstruction = findEnumConstant(friendlyObstructionPurposeClass, "CLOSE_AD");
            notVisibleObstruction = findEnumConstant(friendlyObstructionPurposeClass, "NOT_VISIBLE");
            otherObstruction = findEnumConstant(friendlyObstructionPurposeClass, "OTHER");

            collapsedPlayerState = findEnumConstant(playerStateClass, "collapsed");
            expandedPlayerState = findEnumConstant(playerStateClass, "expanded");

            clickInteraction = findEnumConstant(interactionTypeClass, "click");

            // getVersion and activate are looked up here alongside the session methods, so any one
            // of them missing makes the whole wrapper unavailable.
            getVersionMethod = omidClass.getMethod("getVersion");

            activateMethod = omidClass.getMethod("activate", Context.class);
            createPartnerMethod = partnerClass.getMethod("createPartner", String.class, String.class);
            createVerificationScriptResourceWithParametersMethod =
                    verificationScriptResourceClass.getMethod("createVerificationScriptResourceWithParameters",
                            String.class, URL.class, String.class);
            createVerificationScriptResourceWithoutParametersMethod =
                    verificationScriptResourceClass.getMethod("createVerificationScriptResourceWithoutParameters",
                            URL.class);
            createNativeAdSessionContextMethod =
                    adSessionContextClass.getMethod("createNativeAdSessionContext",
                        partnerClass, String.class, List.class, String.class, String.class);
            // The parameter list must match the SDK signature exactly: creative type, impression
            // type, two owners and a primitive boolean, not Boolean.class.
            createAdSessionConfigurationMethod = adSessionConfigurationClass.getMethod("createAdSessionConfiguration",
                    creativeTypeClass, impressionTypeClass, ownerClass, ownerClass, boolean.class);
            createAdSessionMethod = adSessionClass.getMethod("createAdSession",
                    adSessionConfigurationClass, adSessionContextClass);

            createAdEventsMethod = adEventsClass.getMethod("createAdEvents", adSessionClass);
            createMediaEventsMethod = mediaEventsClass.getMethod("createMediaEvents", adSessionClass);

            registerAdViewMethod = adSessionClass.getMethod("registerAdView", View.class);
            addFriendlyObstructionMethod = adSessionClass.getMethod("addFriendlyObstruction",
                    View.class, friendlyObstructionPurposeClass, String.class);
            startAdSessionMethod = adSessionClass.getMethod("start");
            finishAdSessionMethod = adSessionClass.getMethod("finish");

            loadedMethod = adEventsClass.getMethod("loaded");
            impressionOccurredMethod = adEventsClass.getMethod("impressionOccurred");

            startMediaMethod = mediaEventsClass.getMethod("start", float.class, float.class);
            firstQuartileMethod = mediaEventsClass.getMethod("firstQuartile");
            midpointMethod = mediaEventsClass.getMethod("midpoint");
            thirdQuartileMethod = mediaEventsClass.getMethod("thirdQuartile");
            completeMethod = mediaEventsClass.getMethod("complete");
            pauseMethod = mediaEventsClass.getMethod("pause");
            resumeMethod = mediaEventsClass.getMethod("resume");

            bufferStartMethod = mediaEventsClass.getMethod("bufferStart");
            bufferFinishMethod = mediaEventsClass.getMethod("bufferFinish");
            // The result is not stored, but the lookup still throws NoSuchMethodException when
            // skipped is absent, which makes isAvailable false.
            mediaEventsClass.getMethod("skipped");

            volumeChangeMethod = mediaEventsClass.getMethod("volumeChange", float.class);
            playerStateChangeMethod = mediaEventsClass.getMethod("playerStateChange", playerStateClass);
            adUserInteractionMethod = mediaEventsClass.getMethod("adUserInteraction", interactionTypeClass);

            isAvailableTemp = true;
        } catch(Exception e) {
            // The handles listed below go back to null, so a half-finished lookup leaves them like
            // a never-started one and invokeOmid reports them as not found.
            omidClass = null;
            partnerClass = null;
            verificationScriptResourceClass = null;
            adSessionContextClass = null;
            adSessionConfigurationClass = null;
            adSessionClass = null;
            adEventsClass = null;
            mediaEventsClass = null;
            creativeTypeClass = null;
            impressionTypeClass = null;
            ownerClass = null;
            friendlyObstructionPurposeClass = null;
            playerStateClass = null;
            interactionTypeClass = null;

            nativeDisplayCreativeType = null;
            videoCreativeType = null;

            onePixelImpressionType = null;
            viewableImpressionType = null;
            otherImpressionType = null;

            noneOwner = null;
            nativeOwner = null;

            videoControlsObstruction = null;
            closeAdObstruction  = null;
            notVisibleObstruction = null;
            otherObstruction = null;

            collapsedPlayerState = null;

            clickInteraction = null;

            getVersionMethod = null;
            activateMethod = null;
            createPartnerMethod = null;
            createVerificationScriptResourceWithParametersMethod = null;
            createVerificationScriptResourceWithoutParametersMethod = null;
            createNativeAdSessionContextMethod = null;
            createAdSessionConfigurationMethod = null;
            createAdSessionMethod = null;

            createAdEventsMethod = null;
            createMediaEventsMethod = null;

            registerAdViewMethod = null;
            addFriendlyObstructionMethod = null;
            startAdSessionMethod = null;
            finishAdSessionMethod = null;

            loadedMethod = null;
            impressionOccurredMethod = null;

            startMediaMethod = null;
            firstQuartileMethod = null;
            midpointMethod = null;
            thirdQuartileMethod = null;
            completeMethod = null;
            pauseMethod = null;
            resumeMethod = null;

            bufferStartMethod = null;
            bufferFinishMethod = null;

            volumeChangeMethod = null;
            playerStateChangeMethod = null;
            adUserInteractionMethod = null;

            isAvailableTemp = false;
        }
        isAvailable = isAvailableTemp;
    }

    public static Object findEnumConstant(Class<?> enumClass, final String name)
            throws OmidException {
        // Matches on toString rather than name(), so the comparison uses whatever string each SDK
        // constant prints; for example findEnumConstant(ownerClass, "native") walks the owner
        // constants and returns the first whose text equals "native".
        for (Object v : enumClass.getEnumConstants()) {
            if (v.toString().equals(name)) {
                return v;
            }
        }
        // Reached only when no constant matches, including an enum with no constants.
        throw new OmidException(AdErrorCode.OMID_ENUM_UNKNOWN_VALUE, name);
    }

    /**
     * Returns an error Result for every failure instead of throwing: a null method, for example
     * when isAvailable is false, gives OMID_METHOD_NOT_FOUND, a null returnClass gives
     * OMID_RETURN_TYPE_CLASS_NOT_FOUND, and any exception from invoke or cast is wrapped with
     * OMID_METHOD_INVOCATION_EXCEPTION.
     */
    public static <T> Result<T> invokeOmid(Method method, Class<T> returnClass, Object receiver, Object... args) {
        if (method == null) {
            return Result.ofError(new AdError(AdErrorCode.OMID_METHOD_NOT_FOUND));
        }
        if (returnClass == null) {
            return Result.ofError(new AdError(AdErrorCode.OMID_RETURN_TYPE_CLASS_NOT_FOUND));
        }
        try {
            // Static SDK methods take a null receiver; exceptions thrown inside the SDK arrive
            // wrapped in InvocationTargetException and are caught below.
            Object ret = method.invoke(receiver, args);
            // For a void method invoke returns null, and cast of null succeeds for any class, so
            // passing void.class yields a success Result holding null.
            return Result.ofValue(returnClass.cast(ret));
        } catch(Exception e) {
            return Result.ofError(new AdError(AdErrorCode.OMID_METHOD_INVOCATION_EXCEPTION, e));
        }
    }

    // Wrappers for convenience.

    public static Result<Void> addObstruction(
            Object adSession, View view, Object obstructionPurpose, String reasonForObstruction) {
        // The session is the receiver, and a void result means the caller only checks isSuccess.
        return invokeOmid(addFriendlyObstructionMethod, void.class, adSession,
                view, obstructionPurpose, null);
    }

    public static Result<?> createSessionConfiguration(
            Object creativeType, Object impressionType, Object owner, Object mediaEventsOwner,
            boolean reportMediaLoaded) {
        // The boolean is boxed into the varargs array and unboxed by invoke to match the primitive
        // parameter; the wildcard result reflects that adSessionConfigurationClass is only known
        // at run time and is null when the SDK is unavailable, which yields the return-type error.
        return invokeOmid(createAdSessionConfigurationMethod, adSessionConfigurationClass, null,
                creativeType, impressionType, owner, mediaEventsOwner, reportMediaLoaded);
    }
}
