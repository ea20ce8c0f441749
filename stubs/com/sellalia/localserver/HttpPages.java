// Local stand-in for the broker's web servers: the HTTP side of the local server, serving the notice page,
// the news pages and the college video list, covers and video pages from a small in-memory list, and the history
// quote and movers pages from the market.
package com.sellalia.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Pages by path: /notice (the notices), /news (the headlines, each opened through the page's JS object Android),
 * /news/{n}, POST /video/list (JSON {"data":[{id,title,cover,readcnt,ispaid}]}), /video/detail?id={id},
 * /video/cover?id={id} (a PNG of one solid colour, a different one for each video), /college,
 * /history (the underlyings' last daily bars), /lhb (the stocks by today's change, biggest first),
 * /stock/aStocks/{news,remind,index,page6}.html?_c={code}&_m={0,1} (a stock detail's web tabs: its name and quote),
 * /stop-profit-loss and /risk-levels (the options menu's stop-profit / stop-loss and risk level table pages).
 * Its port is start's sixth; with no ports given 17006 (the port the config assets name), else a free one.
 */
public final class HttpPages {
    public static final int DEFAULT_PORT = 17006;
    private static final Map<LocalServer, HttpPages> PAGES = Collections.synchronizedMap(new IdentityHashMap<>());

    /** One notice: date and title. */
    public final List<String[]> notices = new CopyOnWriteArrayList<>();
    /** One headline: title and text. */
    public final List<String[]> news = new CopyOnWriteArrayList<>();
    public final List<Video> videos = new CopyOnWriteArrayList<>();
    private Market market;
    private HttpServer http;

    /** One college video. */
    public static final class Video {
        public final String id;
        public final String title;
        public int readcnt;
        public final int ispaid;

        public Video(String id, String title, int readcnt, int ispaid) {
            this.id = id;
            this.title = title;
            this.readcnt = readcnt;
            this.ispaid = ispaid;
        }
    }

    private HttpPages() {
        notices.add(new String[]{"2025-06-16", "关于合约调整的公告"});
        notices.add(new String[]{"2025-06-10", "关于新增挂牌合约的公告"});
        news.add(new String[]{"期权市场周报", "本周期权成交量较上周增加。"});
        news.add(new String[]{"合约到期提示", "本月合约将于第四个星期三到期。"});
        videos.add(new Video("101", "期权基础入门", 1200, 0));
        videos.add(new Video("102", "备兑开仓策略", 860, 0));
        videos.add(new Video("103", "波动率交易进阶", 310, 1));
    }

    static void register(LocalServer server) {
        HttpPages pages = new HttpPages();
        pages.market = server.market;
        PAGES.put(server, pages);
    }

    public static HttpPages of(LocalServer server) {
        return PAGES.get(server);
    }

    synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LocalServer.HOST), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** "http://127.0.0.1:port" of the started side. */
    public String base() {
        return "http://" + LocalServer.HOST + ":" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String type = "text/html; charset=utf-8";
        String body;
        if (path.equals("/notice")) {
            StringBuilder rows = new StringBuilder();
            for (String[] notice : notices) {
                rows.append("<li>").append(notice[0]).append(' ').append(notice[1]).append("</li>");
            }
            body = page("重要通告", "<ul>" + rows + "</ul>");
        } else if (path.equals("/news") || path.equals("/college")) {
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < news.size(); i++) {
                rows.append("<li><a href=\"javascript:Android.openNews('").append(base()).append("/news/").append(i + 1)
                        .append("')\">").append(news.get(i)[0]).append("</a></li>");
            }
            body = page("新闻资讯", "<ul>" + rows + "</ul>");
        } else if (path.startsWith("/news/") && number(path.substring(6)) >= 1 && number(path.substring(6)) <= news.size()) {
            String[] item = news.get(number(path.substring(6)) - 1);
            body = page(item[0], "<p>" + item[1] + "</p>");
        } else if (path.equals("/history")) {
            body = page("历史行情", historyRows());
        } else if (path.equals("/lhb")) {
            body = page("龙虎榜", moverRows());
        } else if (path.startsWith("/stock/aStocks/") && stock(query) != null) {
            Market.Instrument s = stock(query);
            double now = market.quote(s).now;
            body = page(s.name + "(" + s.code + ")", "<p>" + s.name + " " + s.code + " 最新 "
                    + String.format(Locale.ROOT, "%." + s.priceTimes + "f", now) + " 涨幅 "
                    + String.format(Locale.ROOT, "%.2f%%", (now / s.yesterday - 1) * 100) + "</p>");
        } else if (path.equals("/video/list")) {
            StringBuilder data = new StringBuilder();
            for (Video video : videos) {
                data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"").append(video.id).append("\",\"title\":\"")
                        .append(video.title).append("\",\"cover\":\"").append(base()).append("/video/cover?id=").append(video.id)
                        .append("\",\"readcnt\":\"").append(video.readcnt).append("\",\"ispaid\":").append(video.ispaid).append('}');
            }
            type = "application/json; charset=utf-8";
            body = "{\"data\":[" + data + "]}";
        } else if (path.equals("/video/detail") && find(query) != null) {
            Video video = find(query);
            video.readcnt++;
            body = page(video.title, "<p>" + video.title + "</p>");
        } else if (path.equals("/video/cover") && find(query) != null) {
            send(exchange, "image/png", cover(videos.indexOf(find(query))));
            return;
        } else if (path.equals("/stop-profit-loss")) {
            body = page("止盈止损设置", "<p>云端止盈止损条件单：触发价到达后按设定价格自动委托。</p>");
        } else if (path.equals("/risk-levels")) {
            body = page("风险等级对照表", "<table><tr><th>投资者风险等级</th><th>可购买产品风险等级</th></tr>"
                    + "<tr><td>C1（保守型）</td><td>R1</td></tr><tr><td>C2（谨慎型）</td><td>R1-R2</td></tr>"
                    + "<tr><td>C3（稳健型）</td><td>R1-R3</td></tr><tr><td>C4（积极型）</td><td>R1-R4</td></tr>"
                    + "<tr><td>C5（激进型）</td><td>R1-R5</td></tr></table>");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The cover of the list's index-th video: 160x100 of one solid colour, the colours taken in turn. */
    private static byte[] cover(int index) throws IOException {
        int[] colours = {0x5B8DEF, 0x4CAF7D, 0xE8A33D, 0xB07CC6};
        int[] pixels = new int[160 * 100];
        Arrays.fill(pixels, colours[index % colours.length]);
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 160, 100, pixels, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Each underlying's last five daily bars, newest first: date, open, high, low, close. */
    private String historyRows() {
        StringBuilder rows = new StringBuilder();
        for (Market.Instrument etf : market.underlyings()) {
            rows.append("<h4>").append(etf.name).append(' ').append(etf.code).append("</h4><table>");
            List<double[]> bars = market.dailyBars(etf, 5);
            for (int i = bars.size() - 1; i >= 0; i--) {
                double[] bar = bars.get(i);
                rows.append("<tr><td>").append((int) bar[0]).append("</td>");
                for (int k = 1; k <= 4; k++) {
                    rows.append("<td>").append(String.format(Locale.ROOT, "%." + etf.priceTimes + "f", bar[k])).append("</td>");
                }
                rows.append("</tr>");
            }
            rows.append("</table>");
        }
        return rows.toString();
    }

    /** The stocks (not the indexes or funds) by today's change from yesterday's close, biggest rise first. */
    private String moverRows() {
        List<Market.Instrument> stocks = new ArrayList<>();
        for (Market.Instrument s : market.all()) {
            if (!s.isOption() && s.zqlb != Market.ZQLB_INDEX && s.zqlb != Market.ZQLB_FUND) {
                stocks.add(s);
            }
        }
        stocks.sort(Comparator.comparingDouble((Market.Instrument s) -> market.quote(s).now / s.yesterday).reversed());
        StringBuilder rows = new StringBuilder("<table>");
        for (Market.Instrument s : stocks) {
            double now = market.quote(s).now;
            rows.append("<tr><td>").append(s.name).append("</td><td>").append(s.code).append("</td><td>")
                    .append(String.format(Locale.ROOT, "%." + s.priceTimes + "f", now)).append("</td><td>")
                    .append(String.format(Locale.ROOT, "%.2f%%", (now / s.yesterday - 1) * 100)).append("</td></tr>");
        }
        return rows.append("</table>").toString();
    }

    /** The stock of a stock page's query "_c={code}&_m={0 Shanghai, 1 Shenzhen}", null if none. */
    private Market.Instrument stock(String query) {
        if (query == null || !query.matches("_c=\\w+&_m=[01].*")) {
            return null;
        }
        String code = query.substring(3, query.indexOf('&'));
        return market.find(query.charAt(query.indexOf("_m=") + 3) == '0' ? Market.SH : Market.SZ, code);
    }

    private Video find(String query) {
        for (Video video : videos) {
            if (("id=" + video.id).equals(query)) {
                return video;
            }
        }
        return null;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + content + "</body></html>";
    }
}
