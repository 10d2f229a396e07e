/*
 * Handles the HTTP reply to an ad request and reports the outcome to the loader given at
 * construction. A redirect reply has its headers parsed into a timestamped AdResponse, which goes
 * to the loader's onSuccess. Any other status has its status headers logged and its status code
 * mapped to an error. A transport failure is reported as a network error. Every outcome passes
 * through notifySuccess or notifyError, so the loader is the only state the methods share.
 */
package pelvarix;

import com.vpon.ads.VponAdRequest;

import java.net.HttpURLConnection;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdResponseCallback implements AdLoader.AdLoadListener, Callback<ResponseBody> {
    /**
     * Every success and error is forwarded here, so a null loader would make each notification
     * throw NullPointerException.
     */
    public AdLoader<AdResponse> loader;

    public AdResponseCallback(final AdDisplayController controller){
        loader = controller;
    }

    public void notifySuccess(final AdResponse response){
        loader.onSuccess(response);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Failures that produce no HTTP reply are all reported as NETWORK_ERROR, whatever the
        // throwable.
        notifyError(VponAdRequest.VponErrorCode.NETWORK_ERROR);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        AdLog.info("AdnAdCallback", "REQUEST-AD-RESPONSE");

        AdResponse adResponse;
        int statusCode = response.code();
        Headers headers = response.headers();

        // A redirect carries the ad; any other status is reported as an error
        if(statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                || statusCode == HttpURLConnection.HTTP_SEE_OTHER){
            // A redirect that lacks some headers still counts as success; the fields those headers
            // would fill are left unset in the AdResponse.
            adResponse = parseAdHeaders(headers);
            notifySuccess(adResponse);
        }else {
            String code = headers.get("Pelvarix-Status-Code");
            String status = headers.get("Pelvarix-Status");
            String desc = headers.get("Pelvarix-Status-Desc");
            // When the description header is null or empty, the status is printed in its place, so
            // code -3 with status X and no description logs [-3|X|X].
            AdLog.error("AD-REQ-RESPONSE", "[" + code +
                    "|" + status +
                    "|" + ((desc == null || desc.isEmpty())?status:desc) + "]");

            // A missing status code header makes mapStatusCode return NETWORK_ERROR.
            VponAdRequest.VponErrorCode errorCode = mapStatusCode(code);
            notifyError(errorCode);
        }
    }

    public void notifyError(final VponAdRequest.VponErrorCode errorCode){
        loader.onError(errorCode);
    }

    /**
     * Returns null only when headers is null; otherwise it returns a fresh AdResponse stamped with
     * the current time. Each header is read on its own, and an absent or empty one leaves its
     * field untouched, while URL values are trimmed before they are stored.
     */
    public final AdResponse parseAdHeaders(final Headers headers){
        AdResponse response = null;
        if(headers != null){
            String key,value;
            // -1 marks an absent or unparsable value, so a header of exactly -1 is treated as
            // absent. For example, "30" sets 30 refresh seconds, while "abc" throws
            // NumberFormatException, which is ignored, and sets nothing.
            int refreshSecond = -1;
            String adUrl;
            String imprUrl;
            String clkUrl;
            String showUrl;

            int appDetectionOn = -1;

            response = new AdResponse();
            response.setTimestamp(System.currentTimeMillis());

            {
                key = "Pelvarix-Refresh-Time";
                value = headers.get(key);
                try {
                    // The value is parsed without trimming, so surrounding spaces make parsing
                    // fail and leave the refresh time unset.
                    if(value != null && !value.isEmpty()){
                        refreshSecond =  Integer.parseInt(value);
                    }
                }catch (NumberFormatException e){}

                AdLog.info("AdnAdCallback", ">>>> LoadAdTask.refreshSecond:" + refreshSecond);
                if(refreshSecond != -1) {
                    response.setRefreshSeconds(refreshSecond);
                }
            }

            {
                key = "Location";
                adUrl = headers.get(key);
                AdLog.info("AdnAdCallback", "Ad URL:" + adUrl);
                if (adUrl != null && !adUrl.isEmpty()) {
                    response.setAdUrl(adUrl.trim());
                }
            }
            {
                key = "Pelvarix-Imp";
                imprUrl = headers.get(key);
                AdLog.info("AdnAdCallback", "Impression URL:" + imprUrl);
                if (imprUrl != null && !imprUrl.isEmpty()) {
                    response.setImpressionUrl(imprUrl.trim());
                }
            }
            {
                key = "Pelvarix-Clk";
                clkUrl = headers.get(key);
                AdLog.info("AdnAdCallback", "Click URL:" + clkUrl);
                if (clkUrl != null && !clkUrl.isEmpty()) {
                    response.setClickUrl(clkUrl.trim());
                }
            }

            {
                key = "Pelvarix-OnShow";
                showUrl = headers.get(key);
                AdLog.info("AdnAdCallback", "Visible URL:" + showUrl);
                if (showUrl != null && !showUrl.isEmpty()) {
                    response.setVisibleUrl(showUrl.trim());
                }
            }

            {
                key = "Pelvarix-Appd-On";
                value = headers.get(key);
                try {
                    if(value != null && !value.isEmpty()){
                        appDetectionOn =  Integer.parseInt(value);
                    }
                }catch (NumberFormatException e){}

                AdLog.info("AdnAdCallback", ">>>> LoadAdTask.appDetectionOn:" + appDetectionOn);

                // Only the exact value 1 enables detection; 0, any other number or unparsable text
                // means setAppDetectionOn is never called.
                if(appDetectionOn == 1) response.setAppDetectionOn(true);
            }

            {
                key = "Pelvarix-Appd-U";
                value = headers.get(key);

                AdLog.info("AdnAdCallback", ">>>> LoadAdTask.appDetectionUrl:" + value);

                if(value != null && !value.isEmpty()){
                    response.setAppDetectionUrl(value.trim());
                }
            }

            {
                key = "Pelvarix-Appd-Meth";
                value = headers.get(key);

                AdLog.info("AdnAdCallback", ">>>> LoadAdTask.appDetectionMeth:" + value);

                if(value != null && !value.isEmpty()){
                    // Unlike the URL headers, the method and block list values are stored
                    // untrimmed.
                    response.setAppDetectionMethod(value);
                }
            }
            {
                key = "Pelvarix-Appd-Bl";
                value = headers.get(key);

                AdLog.info("AdnAdCallback", ">>>> LoadAdTask.appDetectionBlockList:" + value);

                if(value != null && !value.isEmpty()){
                    response.setAppDetectionBlockList(value);
                }
            }
        }

        return response;
    }

    /**
     * Maps the server's status code string to an error group with a string switch. The listed
     * codes become INTERNAL_ERROR, INVALID_REQUEST or NO_FILL, and any other value, such as null,
     * empty, "0" or "-11", keeps the NETWORK_ERROR default. For example, "-7" gives NO_FILL and
     * "-12" gives INTERNAL_ERROR.
     */
    public final VponAdRequest.VponErrorCode mapStatusCode(final String code){
        VponAdRequest.VponErrorCode errorCode = VponAdRequest.VponErrorCode.NETWORK_ERROR;

        // This check must come first because switching on a null String throws
        // NullPointerException.
        if(code != null && !code.isEmpty()){
            switch (code) {
                case "-1":
                case "-4":
                case "-12":
                case "-101":
                case "-102":
                case "-112":
                case "-113":
                case "-114":
                case "-115":
                case "-116":
                case "-117":
                case "-123":
                case "-124":
                case "-199":
                    errorCode = VponAdRequest.VponErrorCode.INTERNAL_ERROR;
                    break;

                case "-2":
                case "-5":
                case "-6":
                case "-8":
                case "-9":
                case "-10":
                case "-45":
                case "-105":
                case "-106":
                case "-110":
                case "-111":
                case "-118":
                case "-119":
                case "-120":
                case "-121":
                case "-122":
                    errorCode = VponAdRequest.VponErrorCode.INVALID_REQUEST;
                    break;

                // These cases have no body and fall through to NO_FILL along with the -25 to -47
                // block, which skips -45.
                case "-3":
                case "-7":

                case "-25":
                case "-26":
                case "-27":
                case "-28":
                case "-29":
                case "-30":
                case "-31":
                case "-32":
                case "-33":

                case "-34":
                case "-35":
                case "-36":
                case "-37":
                case "-38":
                case "-39":
                case "-40":
                case "-41":
                case "-42":
                case "-43":
                case "-44":
                case "-46":
                case "-47":
                    errorCode = VponAdRequest.VponErrorCode.NO_FILL;
                    break;
            }
        }

        return errorCode;
    }
}
