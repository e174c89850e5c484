/*
 * Callers reach these calls through ApiFacade.getInstance().getConfig() and enqueue the Call they
 * get, so each answer arrives in a Retrofit callback.
 */
package leo.daily.horoscopes.http;

import leo.daily.horoscopes.http.response.CompatibilityResponse;
import leo.daily.horoscopes.http.response.GetArticleListResponse;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.http.response.StateResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The horoscope API. Every text is asked for by block (0 article, 1 daily, 2 yearly, 3 zodiac,
 * 5 compatibility), sign (0..11) and section; a comment thread by its block id and key.
 */
public interface ApiService {

    @GET("daily")
    Call<GetDailyHoroDescResponse> getDailyHoroDesc(@Query("block") int block, @Query("sign") int sign, @Query("section") int section);

    /**
     * Serves the yearly, zodiac and compatibility pages; the answer carries a single description.
     */
    @GET("horo")
    Call<GetCompHoroDescResponce> getHoroDesc(@Query("block") int block, @Query("sign") int sign, @Query("section") int section);

    @GET("articles")
    Call<GetArticleListResponse> getArticleList(@Query("block") int block, @Query("sign") int sign, @Query("section") int section);

    /**
     * Reads a thread; CommentsView builds blockId and key with the same ReplyView helpers that are
     * used for posting.
     */
    @GET("comments")
    Call<CompatibilityResponse> getComments(@Query("block_id") int blockId, @Query("key") String key);

    /**
     * Form-encoded post; a root_id of 0 starts a top-level comment, and a comment id answers that
     * comment.
     */
    @FormUrlEncoded
    @POST("comments")
    Call<StateResponse> postComment(@Field("block_id") int blockId, @Field("key") String key, @Field("name") String name,
                                    @Field("time") String time, @Field("root_id") int rootId, @Field("text") String text);

    /**
     * Sends one comment's id; StateResponse reports the outcome.
     */
    @FormUrlEncoded
    @POST("like")
    Call<StateResponse> like(@Field("id") int commentId);
}
