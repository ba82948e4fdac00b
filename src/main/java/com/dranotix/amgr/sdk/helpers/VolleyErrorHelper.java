/*
 * Turns Volley request failures into TmApiErrorResponse objects. handleTmApiError sorts the error
 * by its type and sets an error code. Server and auth failures go to handleServerErrorEx, which
 * for selected HTTP statuses parses the response body through Gson with
 * TmApiErrorResponseDeserializer. That deserializer reads status_code and description and parses
 * every nested object or array of objects into TmApiError entries. Failures at each stage are
 * caught and printed, so callers get a partly filled response instead of an exception.
 */
package com.dranotix.amgr.sdk.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.objects.TmApiError;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmErrorCode;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class VolleyErrorHelper {
  private static final String TAG = MiscUtils.makeLogTag(VolleyErrorHelper.class);
  private static final String TmStatusCodeTag = "status_code";
  private static final String TmDescriptionTag = "description";

  /**
   * Builds an error response describing the specified error object.
   *
   * @param error     passed error object
   * @param actContext primary passed context (if not null else globally)
   * @return a new TmApiErrorResponse object prepared from the error passed
   */
  public static TmApiErrorResponse handleTmApiError(Object error, Context actContext) {

    TmApiErrorResponse errorResult  = new TmApiErrorResponse();
    Context            appContext   = null;

    try {
      if (actContext == null) {
        appContext = AmgrGlobal.getInstance().getApplicationContext();
      } else {
        appContext = actContext;
      }

      // A null error throws here; the catch below then returns the empty default response.
      Log.d(TAG, String.format("%s, %s", error.getClass().toString(), error.toString()));

      // The branches are tested in order and only the first match applies. Types that match none
      // keep the default fields of the new response.
      if (error instanceof ParseError) {
        ParseError parseError = (ParseError) error;
        errorResult.description = parseError.getMessage();
        // A status of -1 marks a failure with no HTTP status, since a parse error is raised on the
        // client side.
        errorResult.status_code = -1;
        errorResult.errorCode = TmErrorCode.NoData;
      } else if (error instanceof TimeoutError) {
        errorResult.errorCode = TmErrorCode.TimeOut;
      } else if (isServerProblem(error)) {
        // Server Errors (404 and etc..)
        errorResult = handleServerErrorEx(error, appContext);
      } else if (isNetworkProblem(error)) {
        // Network is unavailable or cannot connect to the server host
        errorResult.errorCode = TmErrorCode.NoNetwork;
      } else if (isNetworkConnectionProblem(error)) {
        errorResult.errorCode = TmErrorCode.NoConnection;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return errorResult;
  }

  private static boolean isNetworkProblem(Object error) {
      return (error instanceof NetworkError);
  }

  private static boolean isNetworkConnectionProblem(Object error) {
      return (error instanceof NoConnectionError);
  }

  private static boolean isServerProblem(Object error) {
      // AuthFailureError is grouped with server errors so that its response body is parsed the
      // same way.
      return (error instanceof ServerError) || (error instanceof AuthFailureError);
  }

  private static TmApiErrorResponse handleServerErrorEx(Object err, Context appContext) {
    TmApiErrorResponse result      = new TmApiErrorResponse();
    VolleyError        error       = (VolleyError) err;
    NetworkResponse    response    = error.networkResponse;

    if (response != null) {

      for (Object key: response.headers.keySet()) {
          Log.d(TAG, String.format("'%s' : '%s'", key, response.headers.get(key) ));
      }

      result.status_code = response.statusCode;
      Log.d("VolleyError", new String(response.data));

      // Only these six statuses have their body parsed. Any other status, such as 500, returns a
      // response that holds just status_code.
      switch (response.statusCode) {
        case 401: // unauthorized
        case 404: // not found
        case 412: /* condition for success not met */
        case 405: // method not allowed
        case 400: // bad request
        case 422: // unprocessable entity
            try {
                // parseResponse returns null on any failure; the result with the status code is
                // then kept.
                TmApiErrorResponse parsed = parseResponse(new String(response.data));
                // When parsing succeeds, its status_code comes from the body and not from
                // response.statusCode. If the body has no status_code member, the parsed value
                // stays at the default.
                if (parsed!=null) {
                    result = parsed;
                    Log.d(TAG, result.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
      }
    }

    return result;
  }

  public static TmApiErrorResponse parseResponse(String responseSrc) {

    GsonBuilder gsonBuilder = new GsonBuilder();

    TmApiErrorResponse errorResp = null;
    try {
        // The custom adapter replaces Gson's field mapping for the top-level object. Nested
        // TmApiError objects are still parsed by plain Gson in deserializeApiError.
        gsonBuilder.registerTypeAdapter(TmApiErrorResponse.class, new TmApiErrorResponseDeserializer());
        Gson gson = gsonBuilder.create();

        // Returns null on malformed JSON or a non-object root, because getAsJsonObject throws and
        // the catch leaves errorResp null.
        errorResp = gson.fromJson(responseSrc, TmApiErrorResponse.class);
    } catch (Exception ex) {
        ex.printStackTrace();
    }

    return errorResp;
  }


  private static TmApiError deserializeApiError(JsonObject jsonObject) {

    TmApiError tmApiError = null; // stays null if parsing fails
    GsonBuilder gsonBuilder = new GsonBuilder();

    Gson gson = gsonBuilder.create();
    try {
        tmApiError = gson.fromJson(jsonObject.toString(), TmApiError.class);

    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return tmApiError;

  }

  public static class TmApiErrorResponseDeserializer implements JsonDeserializer<TmApiErrorResponse> {

      @Override
      public TmApiErrorResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
              throws JsonParseException {

          TmApiErrorResponse result = new TmApiErrorResponse();
          JsonObject jsonObject = json.getAsJsonObject();
          // Keys are compared ignoring case, so "Status_Code" matches as well as "status_code".
          Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();//will return members of your object
          for (Map.Entry<String, JsonElement> entry: entries) {
              JsonElement element = entry.getValue();
              try {

                  if (element instanceof JsonPrimitive) {
                      if (entry.getKey().compareToIgnoreCase(TmStatusCodeTag)==0) {
                          // toString keeps the JSON quoting. For example, 422 gives "422" and
                          // parses, but the string "422" gives "\"422\"". That throws
                          // NumberFormatException, which is caught below, so status_code keeps its
                          // default.
                          result.status_code = Integer.parseInt(element.toString());
                      } else if (entry.getKey().compareToIgnoreCase(TmDescriptionTag)==0) {
                          result.description = element.getAsString();
                      } // TODO process other properties
                  } else if (element instanceof JsonArray) {
                      // Any array-valued member is treated as a list of errors, whatever its key.
                      // If an element is not an object, getAsJsonObject throws, and the rest of
                      // that array is skipped.
                      JsonArray errorsJsonArray = element.getAsJsonArray();

                      for (JsonElement errJsonElem:errorsJsonArray) {

                          TmApiError tmApiError = deserializeApiError(errJsonElem.getAsJsonObject());

                          if (tmApiError != null) {
                              result.errors.add(tmApiError);
                          }
                      }
                  } else if (element instanceof JsonObject) {
                      // A single object-valued member under any key is added as one error.
                      TmApiError tmApiError = deserializeApiError(element.getAsJsonObject());

                      if (tmApiError != null) {
                          result.errors.add(tmApiError);
                      }
                  }


              } catch (Exception ex) {
                  // The catch is inside the loop, so one bad member is skipped without losing the
                  // others.
                  ex.printStackTrace();
              }
          }

          return result;
      }
  }
}
