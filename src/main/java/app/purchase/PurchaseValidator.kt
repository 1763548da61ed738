/*
 * Exchanges a purchase for a sign-in JWT. It posts a LoginRequest to the session's /api/login
 * endpoint, decodes the LoginResponse, then checks the token with JwtVerifier and an expiry test.
 * A 401 response yields null, and every other failure becomes a PVException that carries the
 * purchase and a numeric code.
 */
package app.purchase

import okhttp3.Request.Builder
import app.purchase.SessionManager.Session
import dralalio.launcher.backend.model.common.LoginRequest
import dralalio.launcher.backend.model.common.LoginResponse
import dralalio.launcher.util.HttpException
import dralalio.launcher.util.MediaTypes
import dralalio.launcher.util.PVException
import com.auth0.android.jwt.JWT
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

internal object PurchaseValidator {
   @Throws(PVException::class)
   fun requestValidJwt(
      jsonCodec: Json,
      client: HttpClient,
      purchase: OfferDetails,
      signedNonce: String,
      session: Session,
   ): String? {
      // Composed but not used.
      val logMessage = "requestValidJwt for purchase: " + purchase.offerId
      val payload = jsonCodec.encodeToString(
         LoginRequest.serializer(),
         LoginRequest(purchase.purchaseToken, purchase.sku, session.deviceId, signedNonce),
      )

      val resultRequest = Builder()
         .url(session.serverUrl + "/api/login")
         .post(RequestBodies.create(payload, MediaTypes.mediaType()))
         .build()

      // Transport failures, including an IllegalStateException from execute, map to code 0.
      val httpResponse: Response = try {
         client.newCall(resultRequest).execute()
      } catch (e: IOException) {
         throw PVException(0, purchase, e)
      } catch (er: IllegalStateException){
         throw PVException(0, purchase, er)
      }
      // use closes the response on every branch, including the early null return for 401.
      val result: LoginResponse = httpResponse.use {
         when (httpResponse.code) {
            HttpURLConnection.HTTP_OK -> try {
               // A missing body, and a body that fails to read or decode, both map to code 3.
               httpResponse.body?.use { body ->
                  jsonCodec.decodeFromString(LoginResponse.serializer(), body.string())
               } ?: throw PVException(
                  3,
                  purchase,
                  RuntimeException("Empty response body"),
               )
            } catch (e: SerializationException) {
               throw PVException(3, purchase, e)
            } catch (e: IOException) {
               throw PVException(3, purchase, e)
            }

            HttpURLConnection.HTTP_UNAUTHORIZED -> return null
            // Only 404 gets code 1. Any other status besides 200 and 401 gets code 3.
            HttpURLConnection.HTTP_NOT_FOUND -> throw PVException(
               1,
               purchase,
               HttpException(httpResponse.code),
            )

            else -> throw PVException(
               3,
               purchase,
               HttpException(httpResponse.code),
            )
         }
      }
      // A server-reported error wins even when a token is also present.
      if (result.err != null) {
         throw PVException(
            3,
            purchase,
            RuntimeException("Server error: " + result.err),
         )
      }
      val token = result.signInToken ?: throw PVException(
         3,
         purchase,
         RuntimeException("Token is null"),
      )
      // Any exception from parsing the token or from JwtVerifier.validate maps to code 4.
      val expired = try {
         val jwt = JWT(token)
         JwtVerifier.validate(jwt, session)
         // The 3600-second leeway lets a token up to an hour past its exp still pass.
         jwt.isExpired(3600L)
      } catch (e: Exception) {
         throw PVException(4, purchase, e)
      }
      if (expired) {
         // An expired token gives code 2 with no cause attached.
         throw PVException(2, purchase, null)
      }
      return token
   }
}
