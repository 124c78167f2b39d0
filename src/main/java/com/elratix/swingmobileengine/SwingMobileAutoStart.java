package com.elratix.swingmobileengine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Demande de démarrage automatique : projet, login, mot de passe, langue et variables du shell.
 * Remplie depuis l'url "?action=autostart&project=..&login=..&password=..&language=..&<variable>=<valeur>"
 * ou par un script. Chaque valeur peut rester null.
 */
public class SwingMobileAutoStart {
  private String project;
  private String login;
  private String password;
  private String language;
  /** Variables du shell, dans l'ordre de l'url. Jamais null. */
  private Map<String, String> variables;

  public SwingMobileAutoStart() {
    variables = new LinkedHashMap<String, String>();
  }

  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  public String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public Map<String, String> getVariables() {
    return variables;
  }

  /** Ajoute ou remplace une variable. */
  public void putVariables(String key, String value) {
    variables.put(key, value);
  }

  /** Texte pour le log : le mot de passe n'y figure pas. */
  @Override
  public String toString() {
    return "project=" + project
        + ", login=" + login
        + ", password=" + (password != null && password.length() > 0 ? "***" : password)
        + ", language=" + language
        + ", variables=" + variables;
  }
}
