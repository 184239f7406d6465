package nl.brabetor.app.webservice;

import nl.brabetor.app.webservice.translationService.model.TranslationResponseModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface on https://api.brochures.example/api/ (App.getNetworkService), read with the
 * Gson that builds translation Maps through TranslationInstanceCreator.
 */
public interface ApiService {

    @GET("translations")
    Call<TranslationResponseModel> getTranslations(@Query("locale") String locale);
}
