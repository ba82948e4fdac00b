package com.zenritor.android.utils;

import android.content.Context;

/**
 * Looks up resources by name in the host app's package, so integrators can override values without
 * code changes.
 */
public class ExpUtils {
    /**
     * Gets the resource id for a given name and type; uses the resources from the provided
     * app context.
     * @param context The app context where to look up resources.
     * @param resName Name of the resource to get.
     * @return Resource Id.
     */
    public static int getResourceId(Context context, String resName, String resType) {
        // Returns 0 when no resource of that name and type exists in context.getPackageName().
        // Callers must treat 0 as missing.
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public static int getColorResource(Context context, String resName) {
        int resId = ExpUtils.getResourceId(context, resName, "color");
        // No check for 0 is made here, so a missing color throws Resources.NotFoundException
        // instead of falling back.
        return context.getResources().getColor(resId);
    }

    public static int getIdResource(Context context, String resName) {
        // Returns 0 when the name is not found.
        return getResourceId(context, resName, "id");
    }

    public static int getDrawableResource(Context context, String resName) {
        return getResourceId(context, resName, "drawable");
    }

    /**
     * Looks up a string resource from the user's application resources and returns
     * the value associated with that key.
     * @param context The app context where to look up resources.
     * @param key The key to look up.
     * @param defValue Default value to use if not available
     * @return The value of the string resource.
     */
    public static String getResource(Context context, String key, String defValue) {
        int resourceId = getResourceId(context, key, "string");
        // A result of 0 means the resource is missing, so defValue is returned instead of
        // throwing.
        return resourceId > 0 ? context.getResources().getString(resourceId) : defValue;
    }

    /**
     * Looks up a boolean resource from the user's application resources and returns
     * the value associated with that key.
     * @param context The app context where to look up resources.
     * @param key The key to look up.
     * @param defValue Default value to use if not available
     * @return The value of the boolean resource or defValue if not available
     */
    public static boolean getResource(Context context, String key, boolean defValue) {
        int resourceId = getResourceId(context, key, "bool");
        // Same rule as the string lookup: 0 falls back to defValue.
        return (resourceId > 0) ? context.getResources().getBoolean(resourceId) : defValue;
    }
}
