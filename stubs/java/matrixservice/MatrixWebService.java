package matrixservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the app's catalogue web service (Matrix_WebService.svc, a server that can't be had
 * here): a small SOAP 1.1 server on 127.0.0.1:3398 that answers from stubs/webservice/catalogue.txt
 * and serves the images that the catalogue names from stubs/webservice/images. The app's host
 * name webservice.example reaches it through stubs/hosts (-Djdk.net.hosts.file).
 */
public class MatrixWebService {

    public static final int PORT = 3398;
    static final String NAME_SPACE = "http://tempuri.org/";
    static final String IMAGE_URL = "http://webservice.example:" + PORT + "/images/";

    private static HttpServer server;

    private final File dataDir;
    private final List<String[]> products = new ArrayList<String[]>();
    private final List<String[]> brands = new ArrayList<String[]>();
    private final List<String[]> items = new ArrayList<String[]>();
    private final List<String[]> details = new ArrayList<String[]>();
    private final Map<String, String> tags = new HashMap<String, String>();
    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, String> devices = new HashMap<String, String>();

    MatrixWebService(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(new File(dataDir, "catalogue.txt").toPath())) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            String[] record = Arrays.copyOfRange(f, 1, f.length);
            if (f[0].equals("product")) {
                products.add(record);
            } else if (f[0].equals("brand")) {
                brands.add(record);
            } else if (f[0].equals("item")) {
                items.add(record);
            } else if (f[0].equals("detail")) {
                details.add(record);
            } else if (f[0].equals("tag")) {
                tags.put(f[1], f[2]);
            } else if (f[0].equals("user")) {
                users.put(f[1], f[2]);
            }
        }
    }

    /**
     * Starts the service on port 3398 with the data in stubs/webservice, unless this JVM already
     * serves it.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final MatrixWebService service = new MatrixWebService(new File("stubs/webservice"));
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            // Served already by a copy of this class in another class loader of this JVM.
            return;
        }
        httpServer.createContext("/web_service/Matrix_WebService.svc", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                service.answerSoap(exchange);
            }
        });
        httpServer.createContext("/images/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                service.answerImage(exchange);
            }
        });
        httpServer.start();
        server = httpServer;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    void answerImage(HttpExchange exchange) throws IOException {
        File image = new File(new File(dataDir, "images"), new File(exchange.getRequestURI().getPath()).getName());
        if (!image.isFile()) {
            send(exchange, 404, "text/plain", "No such image.".getBytes("UTF-8"));
            return;
        }
        // Not image/*: the JVM's URL.getContent() would turn that into an AWT image, not a stream.
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(image.toPath()));
    }

    void answerSoap(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element soapBody = firstElement(envelope);
            while (soapBody != null && !"Body".equals(soapBody.getLocalName())) {
                soapBody = nextElement(soapBody);
            }
            Element request = firstElement(soapBody);
            if (request == null) {
                throw new IllegalArgumentException("No operation in the request.");
            }
            Map<String, String> params = new HashMap<String, String>();
            for (Element p = firstElement(request); p != null; p = nextElement(p)) {
                params.put(p.getLocalName(), p.getTextContent().trim());
            }
            String operation = request.getLocalName();
            body = "<" + operation + "Response xmlns=\"" + NAME_SPACE + "\"><" + operation + "Result>"
                    + answer(operation, params) + "</" + operation + "Result></" + operation + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></s:Fault>";
        }
        String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
                + "</s:Body></s:Envelope>";
        send(exchange, status, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
    }

    synchronized String answer(String operation, Map<String, String> params) {
        if (operation.equals("CheckLogin")) {
            String password = users.get(value(params, "LoginId"));
            return String.valueOf(password != null && password.equals(value(params, "Password")));
        } else if (operation.equals("InsertDeviceId")) {
            String deviceId = value(params, "DeviceId");
            if (deviceId.isEmpty()) {
                return "<Error>DeviceId is required.</Error>";
            }
            boolean known = devices.containsKey(deviceId);
            devices.put(deviceId, value(params, "DeviceType"));
            return "<Result>" + (known ? "Device already registered." : "Device registered.") + "</Result>";
        } else if (operation.equals("Product") || operation.equals("Product_Multiple")) {
            // item columns: 6 product id, 7 brand id
            return joined("Product", products, 6, 7, ids(params, "BrandId", "BrandIds"));
        } else if (operation.equals("Brand") || operation.equals("Brand_Multiple")) {
            return joined("Brand", brands, 7, 6, ids(params, "ProductId", "ProductIds"));
        } else if (operation.equals("Items") || operation.equals("ItemSearch")) {
            Set<String> productIds = ids(params, "ProductId", "ProductIds");
            Set<String> brandIds = ids(params, "BrandId", "BrandIds");
            String name = value(params, "ItemName").toLowerCase();
            StringBuilder sb = new StringBuilder("<ItemList>");
            for (String[] i : items) {
                if ((productIds.isEmpty() || productIds.contains(i[6])) && (brandIds.isEmpty() || brandIds.contains(i[7]))
                        && i[1].toLowerCase().contains(name)
                        && inRange(i[4], params, "FromMRP", "ToMRP") && inRange(i[5], params, "FromDealerPrice", "ToDealerPrice")) {
                    sb.append("<ItemMaster>").append(element("id", i[0])).append(element("ItemName", i[1]))
                            .append(element("ShortDescription", i[2])).append(element("LongDescription", i[3]))
                            .append(element("MRPPrice", i[4])).append(element("DealerPrice", i[5]))
                            .append(element("ProductId", i[6])).append(element("BrandId", i[7]))
                            .append(element("ItemImageURL", IMAGE_URL + i[8]))
                            .append(element("Product", name(products, i[6]))).append(element("Brand", name(brands, i[7])))
                            .append("</ItemMaster>");
                }
            }
            return sb.append("</ItemList>").toString();
        } else if (operation.equals("ItemDetails")) {
            String itemId = value(params, "ItemId");
            StringBuilder sb = new StringBuilder("<ItemDetailsList>");
            for (String[] d : details) {
                if (d[1].equals(itemId)) {
                    sb.append("<ItemDetMaster>").append(element("id", d[0])).append(element("ItemId", d[1]))
                            .append(element("ItemTagId", d[2])).append(element("ItemTagValue", d[3]))
                            .append(element("ItemTag", tags.get(d[2]))).append("</ItemDetMaster>");
                }
            }
            return sb.append("</ItemDetailsList>").toString();
        }
        throw new IllegalArgumentException("Unknown operation " + operation + ".");
    }

    /**
     * The single id or the comma-joined ids that the request names; empty when it names none
     * (an id of 0 names none).
     */
    private static Set<String> ids(Map<String, String> params, String single, String multiple) {
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : (value(params, single) + "," + value(params, multiple)).split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals("0")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /**
     * The products (or brands) that an item joins with one of the other ids, all of them for no
     * ids, as a [kind]List of [kind]Master elements.
     */
    private String joined(String kind, List<String[]> records, int idColumn, int otherColumn, Set<String> otherIds) {
        StringBuilder sb = new StringBuilder("<" + kind + "List>");
        for (String[] r : records) {
            boolean joined = otherIds.isEmpty();
            for (String[] i : items) {
                joined |= i[idColumn].equals(r[0]) && otherIds.contains(i[otherColumn]);
            }
            if (joined) {
                sb.append("<" + kind + "Master>").append(element("id", r[0])).append(element(kind, r[1]))
                        .append(element(kind + "ImageURL", IMAGE_URL + r[2])).append("</" + kind + "Master>");
            }
        }
        return sb.append("</" + kind + "List>").toString();
    }

    private static boolean inRange(String price, Map<String, String> params, String from, String to) {
        double value = Double.parseDouble(price);
        return (value(params, from).isEmpty() || value >= number(params, from))
                && (value(params, to).isEmpty() || value <= number(params, to));
    }

    private static double number(Map<String, String> params, String name) {
        try {
            return Double.parseDouble(value(params, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number.");
        }
    }

    private static String name(List<String[]> records, String id) {
        for (String[] r : records) {
            if (r[0].equals(id)) {
                return r[1];
            }
        }
        return "-";
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Node parent) {
        return parent == null ? null : nextElementFrom(parent.getFirstChild());
    }

    private static Element nextElement(Element element) {
        return element == null ? null : nextElementFrom(element.getNextSibling());
    }

    private static Element nextElementFrom(Node node) {
        while (node != null && !(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
