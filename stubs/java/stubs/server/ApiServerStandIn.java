package stubs.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the platform's REST API, the address of the setting apiUrl (point it at
 * {@link #getUrl()}, and apiToken at a token given to {@link #addToken}), through which
 * AgentApiService signs new agents up.
 * <p>
 * Requests, form bodies "data=&lt;XML&gt;" (the XML as XStream writes the app's Agent, sent as is):
 * <ul>
 * <li>POST {url}/{apiToken}/agent.xml: creates the agent in the token's workspace when its login,
 * password and name are given and the login is free there; answered 201, else 422 with the
 * reasons. The agent (its elements' texts by name, nested ones as "parent.child") is kept
 * ({@link #getAgents}) and handed to the listener of {@link #setOnAgentCreated}, where a test
 * or run adds it to the auth and sync stand-ins, as the platform does.</li>
 * <li>POST {url}/{apiToken}/agent/alternativeIdentifier/{id}.xml: answered 200 when the workspace
 * has an agent with that alternative identifier, else 404.</li>
 * </ul>
 * Answers are XML &lt;result&gt;&lt;errors&gt;...&lt;/errors&gt;&lt;/result&gt;, errors empty when the request
 * was taken; an unknown token is answered 403 (a 401 to a streamed POST would leave the host's
 * HttpURLConnection, unlike the device's, with no error body to read).
 */
public class ApiServerStandIn extends StandInServer {

    /** Workspace by API token. */
    private final Map<String, String> workspaces = new HashMap<String, String>();
    /** Per workspace, its agents by login. */
    private final Map<String, Map<String, Map<String, String>>> agents = new HashMap<String, Map<String, Map<String, String>>>();
    private BiConsumer<String, Map<String, String>> onAgentCreated;

    private ApiServerStandIn() throws IOException {
    }

    /** Starts a stand-in with no tokens and no agents on a free port of 127.0.0.1. */
    public static ApiServerStandIn start() throws IOException {
        return new ApiServerStandIn();
    }

    /** An API token, good for the workspace (domain) it belongs to. */
    public synchronized void addToken(String apiToken, String workspace) {
        workspaces.put(apiToken, workspace);
    }

    /** Called with the workspace and the agent after each agent created. */
    public synchronized void setOnAgentCreated(BiConsumer<String, Map<String, String>> onAgentCreated) {
        this.onAgentCreated = onAgentCreated;
    }

    /** The agents created in the workspace, in the order created (copies). */
    public synchronized List<Map<String, String>> getAgents(String workspace) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        if (agents.containsKey(workspace)) {
            for (Map<String, String> agent : agents.get(workspace).values()) {
                copy.add(new LinkedHashMap<String, String>(agent));
            }
        }
        return copy;
    }

    @Override
    protected Response answer(Request request) throws Exception {
        String[] path = request.pathParts();
        String workspace = path.length > 0 ? workspaces.get(path[0]) : null;
        if (!"POST".equals(request.method) || path.length < 2) {
            return result(404, "Recurso desconhecido");
        }
        if (workspace == null) {
            return result(403, "Token inválido");
        }
        Map<String, Map<String, String>> workspaceAgents = agents.get(workspace);
        if (workspaceAgents == null) {
            workspaceAgents = new LinkedHashMap<String, Map<String, String>>();
            agents.put(workspace, workspaceAgents);
        }

        if (path.length == 2 && path[1].equals("agent.xml")) {
            Map<String, String> agent = readAgent(request.bodyText(StandardCharsets.UTF_8));
            List<String> errors = new ArrayList<String>();
            for (String required : new String[]{"login", "password", "name"}) {
                if (isEmpty(agent.get(required))) {
                    errors.add("O campo " + required + " é obrigatório.");
                }
            }
            if (errors.isEmpty() && workspaceAgents.containsKey(agent.get("login"))) {
                errors.add("O login " + agent.get("login") + " já está em uso.");
            }
            if (!errors.isEmpty()) {
                return result(422, String.join(" ", errors));
            }
            workspaceAgents.put(agent.get("login"), agent);
            if (onAgentCreated != null) {
                onAgentCreated.accept(workspace, new LinkedHashMap<String, String>(agent));
            }
            return result(201, "");
        }

        if (path.length == 4 && path[1].equals("agent") && path[2].equals("alternativeIdentifier") && path[3].endsWith(".xml")) {
            String alternativeIdentifier = path[3].substring(0, path[3].length() - ".xml".length());
            for (Map<String, String> agent : workspaceAgents.values()) {
                if (alternativeIdentifier.equals(agent.get("alternativeIdentifier"))) {
                    return result(200, "");
                }
            }
            return result(404, "Agente " + alternativeIdentifier + " não encontrado.");
        }
        return result(404, "Recurso desconhecido");
    }

    /** "data=&lt;agent&gt;...": the XML as it came, or URL encoded. */
    private static Map<String, String> readAgent(String form) throws Exception {
        Map<String, String> agent = new LinkedHashMap<String, String>();
        String xml = form.startsWith("data=") ? form.substring("data=".length()) : form;
        if (!xml.startsWith("<")) {
            xml = decode(xml, StandardCharsets.UTF_8);
        }
        if (xml.trim().isEmpty()) {
            return agent;
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        flatten(root, "", agent);
        return agent;
    }

    private static void flatten(Element element, String prefix, Map<String, String> values) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element child = (Element) node;
                boolean hasChildElements = false;
                for (Node inner = child.getFirstChild(); inner != null; inner = inner.getNextSibling()) {
                    hasChildElements |= inner instanceof Element;
                }
                if (hasChildElements) {
                    flatten(child, prefix + child.getNodeName() + ".", values);
                } else {
                    values.put(prefix + child.getNodeName(), child.getTextContent());
                }
            }
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Response result(int status, String errors) {
        return Response.text(status, "application/xml", "<result><errors>" + escapeHtml(errors) + "</errors></result>",
                StandardCharsets.UTF_8);
    }
}
