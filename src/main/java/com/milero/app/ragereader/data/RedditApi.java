/*
 * Retrofit interface for fetching a Reddit listing page as JSON, plus plain classes the response
 * is mapped into. Response holds Data, whose children each wrap an OtherData post and whose after
 * field marks where the next page starts.
 */
package com.milero.app.ragereader.data;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RedditApi {

	/**
	 * Asynchronous form: returns at once and hands the parsed Response to the callback.
	 */
	@GET("/.json")
	void getPage(@Query("limit") String limit, @Query("after") String after, @Query("t") String timeWindow, Callback<Response> callback);

	/**
	 * Blocking form: returns the parsed Response on the calling thread.
	 */
	@GET("/.json")
	Response getPage(@Query("limit") String limit, @Query("after") String after, @Query("t") String timeWindow);

	public static class Child{
		public OtherData data;

		@Override
		public String toString() {
			return "Child{" +
					"data=" + data +
					'}';
		}
	}

	public static class Data{
		public List<Child> children;
		/**
		 * Pass this value as the after query to fetch the following page.
		 */
		public String after;
	}

	public static class OtherData{
		public String domain;
		public String thumbnail;
		public String url;
		public String title;
		public int ups;
		public int downs;
		public int num_comments;

		@Override
		public String toString() {
			return "OtherData{" +
					"domain='" + domain + '\'' +
					", thumbnail='" + thumbnail + '\'' +
					", url='" + url + '\'' +
					", title='" + title + '\'' +
					", ups=" + ups +
					", downs=" + downs +
					", num_comments=" + num_comments +
					'}';
		}
	}

	public static class Response{
		public Data data;
	}

}
