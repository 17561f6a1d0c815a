/*
 * Tests both HTTP helpers against the test server. The first HttpHelper delivers the reply parsed
 * as the type argument of the JsonResultCallBack subclass. When the server cannot be reached or
 * the reply is not JSON, it calls onFailure and shows the network-failure toast. The v2 helper
 * takes an explicit result class and passes the caller's request code back with the parsed result.
 * Each callback stores its result in an atomic holder that the test polls with waitFor.
 */
package com.galvedor.icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.URITool;
import com.lidroid.xutils.exception.HttpException;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class HttpHelperTest extends AppTestBase {

    @Test
    public void postDeliversTheParsedEntityOfTheCallbacksType() {
        AtomicReference<ResponseResult.menuResult> menus = new AtomicReference<>();
        HttpHelper.post(URITool.MENU, "{}", false, new JsonResultCallBack<ResponseResult.menuResult>() {
            @Override
            public void onSuccess(ResponseResult.menuResult entity) {
                menus.set(entity);
            }
        });
        waitFor(() -> menus.get() != null);
        // The menu reply is parsed into two items, the second being the ICP access-provider query.
        assertEquals(2, menus.get().menuInfo.size());
        assertEquals("接入商查询", menus.get().menuInfo.get(1).menuName);
    }

    @Test
    public void unreachableServerOrAReplyThatIsNotJsonCallsOnFailureAndToasts() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // the second answers 200 with the package, not JSON
        for (String url : new String[] { "http://127.0.0.1:" + closedPort + "/mobilityserviceplatform/visit/login", URITool.DOWNLOAD_APP }) {
            AtomicReference<HttpException> failure = new AtomicReference<>();
            HttpHelper.post(url, "{}", false,
                    new JsonResultCallBack<ResponseResult.LoginResult>() {
                        @Override
                        public void onSuccess(ResponseResult.LoginResult entity) {
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            failure.set(error);
                        }
                    });
            waitFor(() -> failure.get() != null);
            waitForToast("网络请求失败,请检查手机网络");
            // Toasts are reset after each URL so the second URL has to raise its own failure
            // toast.
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    @Test
    public void v2PostHandsTheRequestCodeAndTheGivenClassToOnSuccess() {
        AtomicInteger code = new AtomicInteger();
        AtomicReference<Object> entity = new AtomicReference<>();
        // 200 here is the request code, which must come back unchanged in onSuccess along with an
        // UpdateResult that has a name.
        com.galvedor.icp.http.v2.HttpHelper.post(200, URITool.UPDATE_APP, null, false, ResponseResult.UpdateResult.class,
                new com.galvedor.icp.http.v2.JsonResultCallBack() {
                    @Override
                    public void onSuccess(int requestCode, Object result) {
                        code.set(requestCode);
                        entity.set(result);
                    }
                });
        waitFor(() -> entity.get() != null);
        assertEquals(200, code.get());
        assertTrue(entity.get() instanceof ResponseResult.UpdateResult);
        assertNotNull(((ResponseResult.UpdateResult) entity.get()).name);
    }
}
