#!/usr/bin/env python3
# Stands in for the sync web service (a SOAP 1.1 service at the sync URL) that the app's
# oblaVex.swingSynchro.swingSyncTools classes call: SwingWebserviceClient posts the envelopes,
# SwingSynchroProxy and SwingSynchroEngine build the calls and parse the replies.
# Standard library only. The server keeps its own SQLite database, created from schema.sql and
# seed.sql (next to this file) on first start; every reply is computed from the request and that data.
#
#   python3 stubs/syncserver/syncserver.py PORT [DATABASE_FILE]
#
# It listens on 127.0.0.1:PORT; the app's sync URL is http://127.0.0.1:PORT/Sync.asmx (any path works,
# but one ending in Mirror.asmx). On a path ending in Mirror.asmx, e.g. http://127.0.0.1:PORT/Mirror.asmx,
# the same server answers the mirror web service (the SOAP service that oblaVex.swingMirrorClient's
# SwingMirrorProxy calls at the webserviceUrl of a sw_data_mirrorclientconfig row); see MirrorServer.

import base64
import datetime
import hashlib
import html
import json
import os
import re
import sqlite3
import sys
import tempfile
import threading
import uuid
import zlib
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

XML_NAMESPACE = "http://www.soap-namespace.example/"
HERE = os.path.dirname(os.path.abspath(__file__))
LAST_PART = 0xFFFF
ROWS_PER_PART = 200
# sw_sys_metaColumn.schemaColumnType codes, as SwingDbGenericTable.SwingSchemaColumnType reads them
TEXT_TYPES = (4, 5, 11, 15, 16)
BLOB_TYPES = (7, 12)
# syncOrder 1 MOBILE, 2 SERVER, 3 BOTH; synchroType 1 GLOBAL, 2 DIFFERENTIAL
SYNC_GLOBAL = 1


def now_str():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def md5_hex(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def b64_zlib(text):
    return base64.b64encode(zlib.compress(text.encode("utf-8"))).decode("ascii")


def unb64_zlib(text):
    if not text:
        return ""
    return zlib.decompress(base64.b64decode(text)).decode("utf-8")


def b64_text(text):
    return base64.b64encode(text.encode("utf-8")).decode("ascii")


# Field encoding of the ';'-separated synchro lines (the server side of SwingConvert.cleanCSV /
# uncleanCSV): an empty field means NULL, so an empty string travels as one space (and a lone space as
# %20); '%', ';', '"', CR and LF travel as %25, %3B, %22, %0D and %0A, so a field never holds a ';' or a
# line break.
CSV_ESCAPES = {"%": "%25", ";": "%3B", '"': "%22", "\r": "%0D", "\n": "%0A"}
CSV_UNESCAPES = {v[1:]: k for k, v in CSV_ESCAPES.items()}
CSV_UNESCAPES["20"] = " "


def clean_csv(value):
    if value is None:
        return ""
    if value == "":
        return " "
    if value == " ":
        return "%20"
    return "".join(CSV_ESCAPES.get(ch, ch) for ch in value)


def unclean_csv(value):
    if value == " ":
        return ""
    return re.sub(r"%([0-9A-Fa-f]{2})", lambda m: CSV_UNESCAPES.get(m.group(1).upper(), m.group(0)), value)


def sql_literal(value):
    # One statement per line ending in ';' (SwingDatabase.loadSqlQueries runs a statement once its
    # line holds a ';'), so line breaks inside text are written as char() calls.
    if value is None:
        return "NULL"
    if isinstance(value, bool):
        return "1" if value else "0"
    if isinstance(value, int):
        return str(value)
    if isinstance(value, float):
        return repr(value)
    if isinstance(value, (bytes, bytearray, memoryview)):
        return "X'" + bytes(value).hex().upper() + "'"
    text = str(value)
    parts = re.split(r"(\r|\n)", text)
    out = []
    for part in parts:
        if part == "\n":
            out.append("char(10)")
        elif part == "\r":
            out.append("char(13)")
        elif part != "" or len(parts) == 1:
            out.append("'" + part.replace("'", "''") + "'")
    return " || ".join(out)


class SoapFault(Exception):
    pass


class SyncServer:
    def __init__(self, db_path):
        self.lock = threading.RLock()
        new_db = not os.path.exists(db_path)
        self.db = sqlite3.connect(db_path, check_same_thread=False, isolation_level=None)
        self.db.row_factory = sqlite3.Row
        if new_db:
            for name in ("schema.sql", "seed.sql"):
                with open(os.path.join(HERE, name), encoding="utf-8") as f:
                    self.db.executescript(f.read())
        self.import_snapshots = {}
        self.session_actions = {}
        self.prepared = {}
        self.install_change_triggers()

    # ------------------------------------------------------------------ helpers
    def q(self, sql, *args):
        return self.db.execute(sql, args).fetchall()

    def q1(self, sql, *args):
        return self.db.execute(sql, args).fetchone()

    def table_columns(self, table):
        return [r["name"] for r in self.q("PRAGMA table_info(%s)" % table)]

    def pk_name(self, table):
        return table[len("sw_data_"):] + "_ID"

    def install_change_triggers(self):
        # Every change to a synchronised table is logged in srv_changeLog with the origin found in
        # srv_changeOrigin (set while a device's export is applied, empty otherwise), so changes made
        # on the server, by any means, reach the devices and a device's own rows are not echoed back.
        with self.lock:
            for mt in self.q("SELECT metaTable_ID, schemaTable FROM sw_sys_metaTable"):
                table, mid = mt["schemaTable"], mt["metaTable_ID"]
                pk = self.pk_name(table)
                origin = "(SELECT origin FROM srv_changeOrigin LIMIT 1)"
                for name, event, ref, op in (("ins", "INSERT", "NEW", "ADD"), ("upd", "UPDATE", "NEW", "ADD"), ("del", "DELETE", "OLD", "DEL")):
                    self.db.execute(
                        "CREATE TRIGGER IF NOT EXISTS srv_trg_%s_%s AFTER %s ON %s BEGIN "
                        "INSERT INTO srv_changeLog (metaTable_ID, row_ID, operation, origin) VALUES (%d, %s.%s, '%s', %s); END"
                        % (table, name, event, table, mid, ref, pk, op, origin))

    def session(self, params):
        token = params.get("token") or params.get("session_ID") or ""
        row = self.q1("SELECT s.*, d.name AS deviceName FROM srv_session AS s INNER JOIN sw_sys_device AS d ON d.device_ID = s.device_ID "
                      "WHERE s.token = ? AND s.logoutDate IS NULL", token)
        if row is None:
            raise SessionError()
        company = self.q1("SELECT company_ID FROM sw_sys_company WHERE companyCode = ? COLLATE NOCASE", params.get("companyCode", ""))
        if company is None or company["company_ID"] != row["company_ID"]:
            raise SessionError()
        return row

    def origin(self, sess):
        # A device database belongs to one user (sw_sys_device) on one handset (idDevice).
        return "%d:%s" % (sess["device_ID"], sess["idDevice"] or "")

    def find_user(self, company_code, login):
        return self.q1("SELECT d.*, c.companyCode FROM sw_sys_device AS d INNER JOIN sw_sys_company AS c ON c.company_ID = d.company_ID "
                       "WHERE c.companyCode = ? COLLATE NOCASE AND d.name = ? COLLATE NOCASE", company_code, login)

    def new_session(self, user, params):
        token = uuid.uuid4().hex
        self.db.execute("INSERT INTO srv_session (token, device_ID, company_ID, idDevice, platform, playerVersion, loginDate) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        (token, user["device_ID"], user["company_ID"], params.get("idDevice") or params.get("idMobile"),
                         params.get("platform") or params.get("plateforme"), params.get("playerVersion"), now_str()))
        return token

    def password_expired(self, user):
        expiry = user["passwordExpiry"]
        return bool(expiry) and expiry <= now_str()

    # ------------------------------------------------------------------ calls without a session
    def GetServerDateTime(self, params):
        return datetime.datetime.now().astimezone().isoformat(timespec="seconds")

    def GetApplicationInfoAsCsv(self, params):
        if not self.master_key or params.get("masterKey") != self.master_key:
            return "error:MasterKey"
        company = self.q1("SELECT companyCode, name FROM sw_sys_company WHERE companyCode = ? COLLATE NOCASE", params.get("companyCode", ""))
        if company is None:
            return "error:CompanyCode"
        return "%s;%s;%s" % (company["companyCode"], company["name"] or "", self.request_url)

    def LoginUserEx(self, params):
        user = self.find_user(params.get("companyCode", ""), params.get("login", ""))
        reply = {"Authenticated": False, "SessionID": "", "PasswordExpiry": "", "Message": "", "ReturnCode": ""}
        if user is None or user["password"] is None or user["password"].lower() != md5_hex(params.get("password", "")):
            reply.update(Message="Invalid login or password", ReturnCode="Auth")
        elif not user["enabled"]:
            reply.update(Message="Account disabled", ReturnCode="Disabled")
        elif self.password_expired(user):
            reply.update(Message="Password expired", ReturnCode="PasswordExpiry", PasswordExpiry=user["passwordExpiry"])
        else:
            reply.update(Authenticated=True, SessionID=self.new_session(user, params), PasswordExpiry=user["passwordExpiry"] or "", ReturnCode="OK")
        return b64_text(json.dumps(reply))

    def LoginUser(self, params):
        # Under v4 the password arrives as its MD5 hex.
        user = self.find_user(params.get("companyCode", ""), params.get("login", ""))
        given = params.get("password", "").lower()
        if user is None or user["password"] is None or user["password"].lower() not in (given, md5_hex(params.get("password", ""))):
            return "error:Auth"
        if not user["enabled"] or self.password_expired(user):
            return "error:Auth"
        return self.new_session(user, params)

    def ChangePassword(self, params):
        user = self.find_user(params.get("companyCode", ""), params.get("deviceName", ""))
        current, new = params.get("currentPassword", ""), params.get("newPassword", "")
        if user is None or user["password"] is None or user["password"].lower() != md5_hex(current):
            return b64_text(json.dumps({"ReturnCode": "ERROR", "ErrorMessage": "Invalid credentials"}))
        # The rules of the app's SwingPasswordHelper, and a new password must differ from the current one.
        if not (re.search("[A-Z]", new) and re.search("[a-z]", new) and re.search("[0-9]", new) and len(new) >= 8) or new == current:
            return b64_text(json.dumps({"ReturnCode": "ERROR", "ErrorMessage": "Password does not meet the rules"}))
        self.db.execute("UPDATE sw_sys_device SET password = ?, passwordExpiry = NULL WHERE device_ID = ?", (md5_hex(new), user["device_ID"]))
        # No expiry is kept after a change; the app reads the text "null" as no expiry.
        return b64_text(json.dumps({"ReturnCode": "OK", "PasswordExpiryUTC": "null"}))

    # ------------------------------------------------------------------ session calls
    def LogoutUser(self, params):
        sess = self.session(params)
        self.db.execute("UPDATE srv_session SET logoutDate = ? WHERE token = ?", (now_str(), sess["token"]))
        return "OK"

    def SaveUserInfo(self, params):
        sess = self.session(params)
        codes = (params.get("codes") or "").split(";")
        values = (params.get("values") or "").split(";")
        if len(codes) != len(values):
            return "error:Format"
        for code, value in zip(codes, values):
            self.db.execute("INSERT OR REPLACE INTO srv_userInfo (device_ID, idDevice, code, value, saveDate) VALUES (?, ?, ?, ?, ?)",
                            (sess["device_ID"], sess["idDevice"], unclean_csv(code), unclean_csv(value), now_str()))
        return "OK"

    def GetCurrentOverloadVersion(self, params):
        self.session(params)
        # This server keeps no overload (configuration) versions.
        return b64_text("error:NoOverloadVersion")

    GetCurrentOverloadData = GetCurrentOverloadVersion

    def ExecuteQuery(self, params):
        self.session(params)
        try:
            cur = self.db.execute(params.get("query", ""))
            rows = cur.fetchall() if cur.description else []
            names = [d[0] for d in cur.description] if cur.description else []
        except sqlite3.Error as e:
            raise SoapFault("ExecuteQuery: %s" % e)
        return RawXml(dataset_xml(names, rows))

    def device_tables(self):
        return [r["name"] for r in self.q("SELECT name FROM sqlite_master WHERE type = 'table' AND (name LIKE 'sw_sys_%' OR name LIKE 'sw_data_%') ORDER BY name")]

    def table_rows_sql(self, table, sess):
        # The rows of a table that belong in this user's device database.
        cols = self.table_columns(table)
        where, args = "", []
        low = table.lower()
        if low == "sw_sys_device":
            where, args = " WHERE device_ID = ?", [sess["device_ID"]]
        elif low == "sw_sys_devicemaxid":
            where, args = " WHERE device_ID = ?", [sess["device_ID"]]
        elif low in ("sw_sys_syncdeletehistory", "sw_data_basegpsposition"):
            # The positions devices sent (GPSAddPositions) are the server's collected data.
            return []
        elif "company_ID" in cols:
            where, args = " WHERE (company_ID = ? OR company_ID IS NULL)", [sess["company_ID"]]
        out = []
        for row in self.q("SELECT * FROM %s%s" % (table, where), *args):
            values = [row[c] for c in cols]
            if low.startswith("sw_data_") and "syncStatus" in cols:
                values[cols.index("syncStatus")] = 0
            out.append("INSERT INTO %s (%s) VALUES (%s);" % (table, ", ".join(cols), ", ".join(sql_literal(v) for v in values)))
        return out

    def new_database_script(self, sess):
        # The device's whole database as SQL, one statement per line: the tables and indexes of
        # the device, then the rows of this user.
        lines = []
        tables = self.device_tables()
        for table in tables:
            sql = self.q1("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", table)["sql"]
            lines.append(" ".join(sql.split()) + ";")
        for idx in self.q("SELECT sql FROM sqlite_master WHERE type = 'index' AND sql IS NOT NULL AND (tbl_name LIKE 'sw_sys_%' OR tbl_name LIKE 'sw_data_%')"):
            lines.append(" ".join(idx["sql"].split()) + ";")
        for table in tables:
            lines.extend(self.table_rows_sql(table, sess))
        # The new device database holds every change made so far.
        last = self.q1("SELECT IFNULL(MAX(change_ID), 0) AS m FROM srv_changeLog")["m"]
        for action in self.q("SELECT syncaction_ID FROM sw_sys_syncAction"):
            self.db.execute("INSERT OR REPLACE INTO srv_syncState (origin, syncaction_ID, lastChange_ID, pendingChange_ID) VALUES (?, ?, ?, NULL)",
                            (self.origin(sess), action["syncaction_ID"], last))
        return lines

    def CreateNewDatabase(self, params):
        sess = self.session(params)
        return b64_zlib("\n".join(self.new_database_script(sess)) + "\n")

    # The first download as a file: AsyncPrepareNewDatabaseAsync builds the device's SQLite database
    # from the script CreateNewDatabase sends, PrepareNewDatabaseAsyncStatus tells its progress and
    # file, DownloadNewDatabase sends the file as the raw HTTP body.
    def AsyncPrepareNewDatabaseAsync(self, params):
        sess = self.session(params)
        lines = self.new_database_script(sess)
        fd, path = tempfile.mkstemp(prefix="syncserver-", suffix=".sqlite")
        os.close(fd)
        device_db = sqlite3.connect(path, isolation_level=None)
        done = 0
        try:
            device_db.execute("BEGIN")
            for line in lines:
                device_db.execute(line)
                done += 1
            device_db.execute("COMMIT")
        except sqlite3.Error as e:
            device_db.close()
            os.remove(path)
            return RawXml("<Token></Token><Error>%s</Error>" % xml_text(str(e)))
        device_db.close()
        token = str(uuid.uuid4())
        self.prepared[token] = {"session": sess["token"], "fileID": str(uuid.uuid4()), "path": path, "progression": done, "total": len(lines)}
        return RawXml("<Token>%s</Token><Error></Error>" % token)

    def PrepareNewDatabaseAsyncStatus(self, params):
        sess = self.session(params)
        prep = self.prepared.get(params.get("id", ""))
        if prep is None or prep["session"] != sess["token"]:
            raise SoapFault("Unknown preparation %s" % params.get("id", ""))
        return RawXml("<EndPreparation>true</EndPreparation><Progression>%d</Progression><Total>%d</Total><FileID>%s</FileID><FileLength>%d</FileLength>"
                      % (prep["progression"], prep["total"], prep["fileID"], os.path.getsize(prep["path"])))

    def DownloadNewDatabase(self, params):
        sess = self.session(params)
        for token, prep in list(self.prepared.items()):
            if prep["fileID"] == params.get("id") and prep["session"] == sess["token"]:
                del self.prepared[token]
                return RawFile(prep["path"])
        raise SoapFault("Unknown file %s" % params.get("id", ""))

    def UpdateDb(self, params):
        self.session(params)
        # The device's schema: T;table / C;name;type;notnull;default / I;index;unique;seqno;column
        device = {}
        device_indexes = set()
        current = None
        for line in unb64_zlib(params.get("dbStruct", "")).split("\n"):
            f = line.split(";")
            if f[0] == "T" and len(f) > 1:
                current = f[1].lower()
                device[current] = set()
            elif f[0] == "C" and current is not None and len(f) > 1:
                device[current].add(f[1].lower())
            elif f[0] == "I" and len(f) > 1:
                device_indexes.add(f[1].lower())
        out = []
        for table in self.device_tables():
            if table.lower() not in device:
                sql = self.q1("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", table)["sql"]
                out.append(" ".join(sql.split()) + ";")
                continue
            info = self.q("PRAGMA table_info(%s)" % table)
            # The device does not list the key and generic columns of sw_data_ tables.
            start = 9 if table.lower().startswith("sw_data_") else 0
            for col in info[start:]:
                if col["name"].lower() not in device[table.lower()]:
                    definition = "%s %s" % (col["name"], col["type"])
                    if col["dflt_value"] is not None:
                        definition += " DEFAULT %s" % col["dflt_value"]
                    out.append("ALTER TABLE %s ADD COLUMN %s;" % (table, definition))
        for idx in self.q("SELECT name, sql FROM sqlite_master WHERE type = 'index' AND sql IS NOT NULL AND (tbl_name LIKE 'sw_sys_%' OR tbl_name LIKE 'sw_data_%')"):
            if idx["name"].lower() not in device_indexes:
                out.append(" ".join(idx["sql"].split()) + ";")
        return b64_zlib("\n".join(out) + "\n") if out else ""

    def ReloadSysTables(self, params):
        sess = self.session(params)
        # syncDataPool is a set of bits: 1 = the synchronisation dictionary, 2 = company, language
        # and the user's device row.
        pool = int(params.get("syncDataPool") or "0")
        tables = []
        if pool & 1:
            tables += ["sw_sys_metaTable", "sw_sys_metaColumn", "sw_sys_syncGroup", "sw_sys_syncAction", "sw_sys_syncGroupAction"]
        if pool & 2:
            tables += ["sw_sys_company", "sw_sys_language", "sw_sys_device"]
        lines = []
        for table in tables:
            lines.append("DELETE FROM %s;" % table)
            lines.extend(self.table_rows_sql(table, sess))
        return b64_zlib("\n".join(lines) + "\n")

    def GPSAddPositions(self, params):
        sess = self.session(params)
        text = params.get("positions") or ""
        if ";" not in text:
            try:
                text = base64.b64decode(text).decode("utf-8")
            except Exception:
                return "error:Format"
        count = 0
        for line in text.split("\n"):
            f = line.strip().split(";")
            if len(f) != 8:
                continue
            next_id = self.q1("SELECT IFNULL(MAX(baseGpsPosition_ID), 0) + 1 AS n FROM sw_data_baseGpsPosition")["n"]
            values = [None if v == "" else v for v in f]
            self.db.execute("INSERT INTO sw_data_baseGpsPosition (baseGpsPosition_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, positionDate, baseuser_ID, longitude, latitude, satelliteNumber, altitude, speed) "
                            "VALUES (?, ?, ?, 0, 0, ?, ?, ?, ?, ?, ?, ?, ?)",
                            (next_id, now_str(), values[1] if values[1] is not None else sess["device_ID"], sess["company_ID"], values[0], values[2], values[3], values[4], values[5], values[6], values[7]))
            count += 1
        return "ok" if count > 0 else "error:Format"

    # ------------------------------------------------------------------ synchronisation
    def actions_for_group(self, group_id):
        if group_id == -1:
            # The full synchronisation: every action, in group order.
            return self.q("SELECT a.* FROM sw_sys_syncAction AS a LEFT JOIN sw_sys_syncGroupAction AS g ON g.syncaction_ID = a.syncaction_ID "
                          "GROUP BY a.syncaction_ID ORDER BY MIN(IFNULL(g.position, 0)), a.syncaction_ID")
        return self.q("SELECT a.* FROM sw_sys_syncAction AS a INNER JOIN sw_sys_syncGroupAction AS g ON g.syncaction_ID = a.syncaction_ID "
                      "WHERE g.syncgroup_ID = ? ORDER BY g.position", group_id)

    def pending_changes(self, sess, action):
        state = self.q1("SELECT lastChange_ID FROM srv_syncState WHERE origin = ? AND syncaction_ID = ?", self.origin(sess), action["syncaction_ID"])
        last = state["lastChange_ID"] if state else 0
        rows = self.q("SELECT change_ID, row_ID, operation FROM srv_changeLog WHERE metaTable_ID = ? AND change_ID > ? AND IFNULL(origin, '') <> ? ORDER BY change_ID",
                      action["metatable_ID"], last, self.origin(sess))
        latest = {}
        for r in rows:
            latest[r["row_ID"]] = r["operation"]
        return latest

    def StartSynchronization(self, params):
        sess = self.session(params)
        group_id = int(params.get("syncGroup_ID") or params.get("synchrogroupe_ID") or "0")
        mobile = {}
        f = (params.get("mobileActions") or "").split(";")
        if len(f) % 2 == 0:
            for i in range(0, len(f), 2):
                mobile[int(f[i])] = int(f[i + 1])
        result = []
        listed = []
        for action in self.actions_for_group(group_id):
            aid = action["syncaction_ID"]
            count = mobile.pop(aid, 0) if action["syncOrder"] in (1, 3) else 0
            if action["syncOrder"] in (2, 3):
                if action["synchroType"] == SYNC_GLOBAL:
                    count += self.q1("SELECT COUNT(*) AS n FROM %s" % self.table_of(action))["n"]
                else:
                    count += len(self.pending_changes(sess, action))
            if count > 0:
                result.append("%d;%d" % (aid, count))
                listed.append(aid)
        for aid, count in mobile.items():
            if self.q1("SELECT 1 FROM sw_sys_syncAction WHERE syncaction_ID = ?", aid) and count > 0:
                result.append("%d;%d" % (aid, count))
                listed.append(aid)
        for aid in listed:
            self.db.execute("UPDATE srv_syncState SET pendingChange_ID = NULL WHERE origin = ? AND syncaction_ID = ?", (self.origin(sess), aid))
        self.session_actions[sess["token"]] = listed
        return ";".join(result)

    def table_of(self, action):
        return self.q1("SELECT schemaTable FROM sw_sys_metaTable WHERE metaTable_ID = ?", action["metatable_ID"])["schemaTable"]

    def action_for_table(self, sess, metatable_id):
        listed = self.session_actions.get(sess["token"], [])
        actions = self.q("SELECT * FROM sw_sys_syncAction WHERE metatable_ID = ?", metatable_id)
        for a in actions:
            if a["syncaction_ID"] in listed:
                return a
        return actions[0] if actions else None

    def meta_columns(self, metatable_id):
        return self.q("SELECT schemaColumn, schemaColumnType, schemaColumnLength, position FROM sw_sys_metaColumn WHERE metaTable_ID = ? ORDER BY position", metatable_id)

    def ExecuteAction(self, params):
        sess = self.session(params)
        data = base64.b64decode(params.get("mobileInput") or "")
        if len(data) < 6:
            return "error:Format"
        metatable_id = (data[0] << 8) + data[1]
        part = (data[2] << 8) + data[3]
        payload = data[5:]
        meta = self.q1("SELECT * FROM sw_sys_metaTable WHERE metaTable_ID = ?", metatable_id)
        action = self.action_for_table(sess, metatable_id)
        if meta is None or action is None:
            return part_string(metatable_id, part, False, "")
        if payload == b"\x00":
            return self.import_part(sess, meta, action, part)
        text = zlib.decompress(payload).decode("utf-8")
        ok = self.apply_export(sess, meta, text)
        # The reply echoes the table and part; validPrev 0 tells the app its structure is outdated.
        return part_string(metatable_id, part, ok, "")

    def apply_export(self, sess, meta, text):
        table = meta["schemaTable"]
        pk = self.pk_name(table)
        cols = self.meta_columns(meta["metaTable_ID"])
        names = [pk, "creatDate", "device_ID_creat", "editDate", "device_ID_edit", "srvExport", "company_ID"] + [c["schemaColumn"] for c in cols]
        types = [None] * 7 + [c["schemaColumnType"] for c in cols]
        with self.lock:
            self.db.execute("BEGIN")
            try:
                self.db.execute("DELETE FROM srv_changeOrigin")
                self.db.execute("INSERT INTO srv_changeOrigin (origin) VALUES (?)", (self.origin(sess),))
                mode = None
                for line in text.split("\n"):
                    if line.strip() in ("[ADD]", "[DEL]"):
                        mode = line.strip()
                        continue
                    if line == "" or mode is None:
                        continue
                    if mode == "[DEL]":
                        self.db.execute("DELETE FROM %s WHERE %s = ? AND (company_ID = ? OR company_ID IS NULL)" % (table, pk), (line.strip(), sess["company_ID"]))
                        continue
                    fields = line.split(";")
                    if len(fields) != len(names):
                        raise ValueError("column count")
                    values = []
                    for v, t in zip(fields, types):
                        if v == "":
                            values.append(None)
                        elif t in TEXT_TYPES:
                            values.append(unclean_csv(v))
                        elif t in BLOB_TYPES:
                            values.append(base64.b64decode(v))
                        else:
                            values.append(v)
                    if values[6] is None:
                        values[6] = sess["company_ID"]
                    all_names = names + ["syncStatus", "lastSync"]
                    all_values = values + [0, now_str()]
                    cur = self.db.execute("UPDATE %s SET %s WHERE %s = ?" % (table, ", ".join("%s = ?" % n for n in all_names), pk), all_values + [values[0]])
                    if cur.rowcount == 0:
                        self.db.execute("INSERT INTO %s (%s) VALUES (%s)" % (table, ", ".join(all_names), ", ".join("?" * len(all_names))), all_values)
                self.db.execute("DELETE FROM srv_changeOrigin")
                self.db.execute("COMMIT")
                return True
            except (ValueError, sqlite3.Error):
                self.db.execute("ROLLBACK")
                return False

    def import_part(self, sess, meta, action, part):
        key = (sess["token"], meta["metaTable_ID"])
        if part == 0 or key not in self.import_snapshots:
            self.import_snapshots[key] = self.build_import(sess, meta, action)
        chunks = self.import_snapshots[key]
        index = part  # the request carries the last part received (0 at first): the reply is the next one
        if index >= len(chunks):
            return part_string(meta["metaTable_ID"], LAST_PART, True, "")
        number = LAST_PART if index == len(chunks) - 1 else part + 1
        return part_string(meta["metaTable_ID"], number, True, chunks[index])

    def build_import(self, sess, meta, action):
        table = meta["schemaTable"]
        pk = self.pk_name(table)
        cols = self.meta_columns(meta["metaTable_ID"])
        names = [pk, "creatDate", "device_ID_creat", "editDate", "device_ID_edit", "srvExport", "company_ID"] + [c["schemaColumn"] for c in cols]
        types = [None] * 7 + [c["schemaColumnType"] for c in cols]
        last = self.q1("SELECT IFNULL(MAX(change_ID), 0) AS m FROM srv_changeLog")["m"]
        self.db.execute("INSERT OR IGNORE INTO srv_syncState (origin, syncaction_ID, lastChange_ID) VALUES (?, ?, 0)", (self.origin(sess), action["syncaction_ID"]))
        self.db.execute("UPDATE srv_syncState SET pendingChange_ID = ? WHERE origin = ? AND syncaction_ID = ?", (last, self.origin(sess), action["syncaction_ID"]))
        where = "(company_ID = ? OR company_ID IS NULL)"
        if action["serverFilter"]:
            where += " AND (%s)" % action["serverFilter"]
        deleted, rows = [], []
        select = "SELECT %s FROM %s WHERE %s" % (", ".join(names), table, where)
        if action["synchroType"] == SYNC_GLOBAL:
            rows = self.q(select, sess["company_ID"])
        else:
            for row_id, op in self.pending_changes(sess, action).items():
                row = self.q1(select + " AND %s = ?" % pk, sess["company_ID"], row_id)
                if op == "DEL" or row is None:
                    if op == "DEL":
                        deleted.append(str(row_id))
                else:
                    rows.append(row)
        schema = json.dumps([{"columnIndex": c["position"], "columnName": c["schemaColumn"], "columnType": str(c["schemaColumnType"]),
                              "columnLength": c["schemaColumnLength"] or 0} for c in cols])
        lines = ["[DEL]\n" + "\n".join(deleted[i:i + ROWS_PER_PART]) for i in range(0, len(deleted), ROWS_PER_PART)]
        for i in range(0, len(rows), ROWS_PER_PART):
            out = []
            for row in rows[i:i + ROWS_PER_PART]:
                fields = []
                for v, t in zip(row, types):
                    if v is None:
                        fields.append("")
                    elif t in BLOB_TYPES:
                        fields.append(base64.b64encode(v).decode("ascii"))
                    elif t in TEXT_TYPES:
                        fields.append(clean_csv(str(v)))
                    else:
                        fields.append(str(v))
                out.append(";".join(fields))
            lines.append("[ADD]\n" + "\n".join(out))
        if not lines:
            lines = [""]
        lines[0] = "[TABLE.SCHEMA]\n" + schema + "\n" + lines[0]
        return lines

    def ValidateAction(self, params):
        sess = self.session(params)
        aid = int(params.get("syncAction_ID") or params.get("synchroaction_ID") or "0")
        if self.q1("SELECT 1 FROM sw_sys_syncAction WHERE syncaction_ID = ?", aid) is None:
            return "error:UnknownAction"
        # The rows sent by the import are now on the device.
        self.db.execute("UPDATE srv_syncState SET lastChange_ID = pendingChange_ID, pendingChange_ID = NULL WHERE origin = ? AND syncaction_ID = ? AND pendingChange_ID IS NOT NULL",
                        (self.origin(sess), aid))
        for key in [k for k in self.import_snapshots if k[0] == sess["token"]]:
            mt = self.q1("SELECT metatable_ID FROM sw_sys_syncAction WHERE syncaction_ID = ?", aid)
            if mt and key[1] == mt["metatable_ID"]:
                del self.import_snapshots[key]
        return "OK"

    # ------------------------------------------------------------------ outside HTTP calls
    def ExternalHttpCall(self, params):
        # EXTERNALHTTP_CALL: this server makes the HTTP request that the app describes (method, url, body,
        # headers as "Name=Value;Name=Value", timeout in seconds) and answers the body of the reply.
        import urllib.error
        import urllib.request
        self.session(params)
        # The request is made outside the lock, so other calls (to this server too) go on meanwhile.
        self.lock.release()
        try:
            request = urllib.request.Request(params.get("url", ""), data=params.get("body", "").encode("utf-8") or None,
                                             method=params.get("method") or "GET")
            for header in (params.get("headers") or "").split(";"):
                if "=" in header:
                    name, value = header.split("=", 1)
                    request.add_header(name.strip(), value.strip())
            with urllib.request.urlopen(request, timeout=int(params.get("timeout") or "0") or 60) as reply:
                return reply.read().decode("utf-8", "replace")
        except urllib.error.HTTPError as e:
            return e.read().decode("utf-8", "replace")
        except (urllib.error.URLError, OSError, ValueError) as e:
            return "error:%s" % getattr(e, "reason", e)
        finally:
            self.lock.acquire()

    # ------------------------------------------------------------------ dispatch
    METHODS = ["GetServerDateTime", "GetApplicationInfoAsCsv", "LoginUserEx", "LoginUser", "ChangePassword", "LogoutUser", "SaveUserInfo",
               "GetCurrentOverloadVersion", "GetCurrentOverloadData", "ExecuteQuery", "CreateNewDatabase", "UpdateDb", "ReloadSysTables",
               "GPSAddPositions", "StartSynchronization", "ExecuteAction", "ValidateAction", "AsyncPrepareNewDatabaseAsync",
               "PrepareNewDatabaseAsyncStatus", "DownloadNewDatabase", "ExternalHttpCall"]

    def call(self, method, params):
        if method not in self.METHODS:
            raise SoapFault("Unknown method %s" % method)
        with self.lock:
            try:
                return getattr(self, method)(params)
            except SessionError:
                if method in ("ExecuteQuery", "AsyncPrepareNewDatabaseAsync", "PrepareNewDatabaseAsyncStatus", "DownloadNewDatabase"):
                    raise SoapFault("Session")
                if method in ("GetCurrentOverloadVersion", "GetCurrentOverloadData"):
                    return b64_text("error:Session")
                return "error:Session"


class MirrorServer:
    # The mirror web service. Each client key (the clientKey of a sw_data_mirrorclientconfig row of
    # the server's database; other keys are refused) has two folders under the mirror folder:
    # KEY/import receives the files devices put (PutFileOnServer, by their path relative to the
    # device's export folder), KEY/export holds the files the server offers to devices
    # (GetExportFolderTree lists them, GetFileFromServer sends them). A post action moves a file into
    # an "executed" folder beside it, named yyyyMMdd_HHmmss_NAME as the app archives its own files;
    # "executed" folders are left out of lists.
    METHODS = ["TestConnection", "PutFileOnServer", "GetExportFolderTree", "GetExportFolderTreeAfterDate", "GetFileFromServer",
               "GetFileFromServerWithoutPostAction", "ExecutePostUploadAction", "ValidateImportFolder"]

    def __init__(self, sync, root):
        self.sync = sync
        self.root = root

    def folder(self, params, name):
        key = params.get("clientKey") or ""
        if self.sync.q1("SELECT 1 FROM sw_data_mirrorclientconfig WHERE clientKey = ?", key) is None:
            raise SoapFault("Unknown client key %s" % key)
        return os.path.join(self.root, key, name)

    def path_in(self, folder, relative):
        path = os.path.realpath(os.path.join(folder, (relative or "").replace("\\", "/")))
        if not relative or not path.startswith(os.path.realpath(folder) + os.sep):
            raise SoapFault("Bad file path %s" % relative)
        return path

    def files(self, folder):
        out = []
        for top, dirs, names in os.walk(folder):
            dirs[:] = sorted(d for d in dirs if not d.lower().endswith("executed"))
            out.extend(os.path.join(top, n) for n in sorted(names))
        return out

    def post_action(self, path):
        stamp = datetime.datetime.now().strftime("%Y%m%d_%H%M%S_")
        target = os.path.join(os.path.dirname(path), "executed", stamp + os.path.basename(path))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        os.replace(path, target)

    def TestConnection(self, params):
        try:
            self.folder(params, "import")
            return "1"
        except SoapFault:
            return "0"

    def PutFileOnServer(self, params):
        try:
            path = self.path_in(self.folder(params, "import"), params.get("fileRelativePath"))
            data = base64.b64decode(params.get("compData") or "")
        except (SoapFault, ValueError) as e:
            return "error:%s" % e
        # SwingSynchroData.addControlByte: part number, part count (two bytes each), then the part
        # as zlib; an empty file is the one part 0 of 0.
        if len(data) < 5:
            return "error:Format"
        part, count = (data[0] << 8) + data[1], (data[2] << 8) + data[3]
        try:
            content = zlib.decompress(data[4:]) if count > 0 else b""
        except zlib.error:
            return "error:Format"
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "ab" if part > 1 else "wb") as f:
            f.write(content)
        return "ok"

    def export_tree(self, params, after=None):
        try:
            folder = self.folder(params, "export")
        except SoapFault as e:
            return "error:%s" % e
        names = [os.path.relpath(p, folder).replace(os.sep, "/") for p in self.files(folder)
                 if after is None or datetime.datetime.fromtimestamp(os.path.getmtime(p)) > after]
        # The app splits the list on '*'.
        return "".join(n + "*" for n in names)

    def GetExportFolderTree(self, params):
        return self.export_tree(params)

    def GetExportFolderTreeAfterDate(self, params):
        try:
            after = datetime.datetime.strptime(params.get("startDate") or "", "%Y-%m-%d %H:%M:%S")
        except ValueError:
            return "error:Format"
        return self.export_tree(params, after)

    def GetFileFromServerWithoutPostAction(self, params, post_action=False):
        path = self.path_in(self.folder(params, "export"), params.get("fileRelativePath"))
        if not os.path.isfile(path):
            raise SoapFault("No file %s" % params.get("fileRelativePath"))
        with open(path, "rb") as f:
            data = f.read()
        if post_action:
            self.post_action(path)
        return base64.b64encode(zlib.compress(data)).decode("ascii")

    def GetFileFromServer(self, params):
        return self.GetFileFromServerWithoutPostAction(params, True)

    def ExecutePostUploadAction(self, params):
        path = self.path_in(self.folder(params, "import"), params.get("fileRelativePath"))
        if not os.path.isfile(path):
            return "0"
        self.post_action(path)
        return "1"

    def ValidateImportFolder(self, params):
        # The import folder is ready when it holds no file that waits for its post action.
        return "0" if self.files(self.folder(params, "import")) else "1"

    def call(self, method, params):
        if method not in self.METHODS:
            raise SoapFault("Unknown method %s" % method)
        with self.sync.lock:
            return getattr(self, method)(params)


class SessionError(Exception):
    pass


class RawXml(str):
    pass


class RawFile(str):
    # The path of a file sent as the whole HTTP body, then removed.
    pass


def part_string(metatable_id, part, valid_prev, text):
    header = bytes([metatable_id >> 8 & 0xFF, metatable_id & 0xFF, part >> 8 & 0xFF, part & 0xFF, 1 if valid_prev else 0])
    # A reply always carries a zlib stream, even for empty text (the app reads parts of 5 bytes or
    # fewer as having no data).
    return base64.b64encode(header + zlib.compress(text.encode("utf-8"))).decode("ascii")


def xml_text(value):
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")


def dataset_xml(names, rows):
    # The .NET DataSet shape SwingXmlParserAsDataTable reads: schema first (every xs:element named),
    # then the diffgram with one Table1 element per row; NULL values are left out.
    types = []
    for i, _ in enumerate(names):
        kinds = {type(r[i]) for r in rows if r[i] is not None}
        if kinds == {int} and all(-2 ** 31 <= r[i] < 2 ** 31 for r in rows if r[i] is not None):
            types.append("xs:int")
        elif kinds == {int}:
            types.append("xs:long")
        elif kinds and kinds <= {int, float}:
            types.append("xs:double")
        elif kinds == {bytes}:
            types.append("xs:base64Binary")
        else:
            types.append("xs:string")
    out = ['<xs:schema id="NewDataSet" xmlns="" xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:msdata="urn:schemas-microsoft-com:xml-msdata">'
           '<xs:element name="NewDataSet" msdata:IsDataSet="true" msdata:UseCurrentLocale="true"><xs:complexType><xs:choice minOccurs="0" maxOccurs="unbounded">'
           '<xs:element name="Table1"><xs:complexType><xs:sequence>']
    for name, t in zip(names, types):
        out.append('<xs:element name="%s" type="%s" minOccurs="0"/>' % (html.escape(name), t))
    out.append('</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>'
               '<diffgr:diffgram xmlns:msdata="urn:schemas-microsoft-com:xml-msdata" xmlns:diffgr="urn:schemas-microsoft-com:xml-diffgram-v1">')
    if rows:
        out.append('<NewDataSet xmlns="">')
        for n, row in enumerate(rows):
            out.append('<Table1 diffgr:id="Table1%d" msdata:rowOrder="%d">' % (n + 1, n))
            for i, name in enumerate(names):
                v = row[i]
                if v is None:
                    continue
                if isinstance(v, bytes):
                    v = base64.b64encode(v).decode("ascii")
                out.append("<%s>%s</%s>" % (name, xml_text(str(v)), name))
            out.append("</Table1>")
        out.append("</NewDataSet>")
    out.append("</diffgr:diffgram>")
    return "".join(out)


def envelope(inner):
    # Compact: the app concatenates all character data of the reply.
    return ('<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" '
            'xmlns:xsd="http://www.w3.org/2001/XMLSchema"><soap:Body>%s</soap:Body></soap:Envelope>' % inner)


def result_envelope(method, value):
    body = value if isinstance(value, RawXml) else xml_text(value)
    return envelope('<%sResponse xmlns="%s"><%sResult>%s</%sResult></%sResponse>' % (method, XML_NAMESPACE, method, body, method, method))


def fault_envelope(message):
    return envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>%s</faultstring></soap:Fault>" % xml_text(message))


def wsdl(url, methods):
    ops = "".join('<wsdl:operation name="%s"><soap:operation soapAction="%s%s" style="document"/></wsdl:operation>' % (m, XML_NAMESPACE, m)
                  for m in methods)
    return ('<?xml version="1.0" encoding="utf-8"?><wsdl:definitions xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/" '
            'xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/" targetNamespace="%s"><wsdl:binding name="SyncSoap">%s</wsdl:binding>'
            '<wsdl:service name="Sync"><wsdl:port name="SyncSoap" binding="SyncSoap"><soap:address location="%s"/></wsdl:port></wsdl:service>'
            '</wsdl:definitions>' % (XML_NAMESPACE, ops, html.escape(url)))


def parse_request(body, soap_action):
    text = body.decode("utf-8", "replace")
    method = (soap_action or "").strip().strip('"')
    method = method.rsplit("/", 1)[-1] if method else ""
    params = {}
    try:
        root = ET.fromstring(text)
        body_el = next(el for el in root.iter() if el.tag.rsplit("}", 1)[-1] == "Body")
        call_el = list(body_el)[0]
        method = method or call_el.tag.rsplit("}", 1)[-1]
        for child in call_el:
            params[child.tag.rsplit("}", 1)[-1]] = child.text or ""
    except (ET.ParseError, StopIteration, IndexError):
        # Some values are sent without XML escaping; read the elements as text then.
        m = re.search(r"<soap:Body>\s*<(\w+)[^>]*>(.*)</\1>\s*</soap:Body>", text, re.S)
        if m:
            method = method or m.group(1)
            for pm in re.finditer(r"<(\w+)>(.*?)</\1>", m.group(2), re.S):
                params[pm.group(1)] = html.unescape(pm.group(2))
    return method, params


# The directions web service (maps/api/directions/xml) that telroRo.swingMapV4.classes.SwingMapsRoute
# asks, in the XML that SwingDirectionsResponseXmlParser reads: between two coordinates the route is the
# straight line, its distance the great-circle one and its duration at 60 km/h; an address it can't
# place (this stand-in has no geocoder) gets NOT_FOUND, as the service answers a place it doesn't know.
def directions_xml(query_string):
    import math
    from urllib.parse import parse_qs
    query = parse_qs(query_string)

    def coordinate(value):
        m = re.fullmatch(r"\s*(-?\d+(?:\.\d+)?),\s*(-?\d+(?:\.\d+)?)\s*", value or "")
        return (float(m.group(1)), float(m.group(2))) if m else None

    def encoded(value):
        value = ~(value << 1) if value < 0 else value << 1
        out = ""
        while value >= 0x20:
            out += chr((0x20 | (value & 0x1f)) + 63)
            value >>= 5
        return out + chr(value + 63)

    start = coordinate(query.get("origin", [""])[0])
    end = coordinate(query.get("destination", [""])[0])
    if start is None or end is None:
        return '<?xml version="1.0" encoding="UTF-8"?><DirectionsResponse><status>NOT_FOUND</status></DirectionsResponse>'
    la1, lo1, la2, lo2 = map(math.radians, start + end)
    a = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    meters = int(round(2 * 6371000 * math.asin(math.sqrt(a))))
    seconds = int(round(meters / (60000 / 3600.0)))
    hours, minutes = seconds // 3600, (seconds % 3600 + 30) // 60
    duration = ("%d hours %d mins" % (hours, minutes)) if hours else "%d mins" % minutes
    e5 = [int(round(v * 1e5)) for v in start + end]
    points = encoded(e5[0]) + encoded(e5[1]) + encoded(e5[2] - e5[0]) + encoded(e5[3] - e5[1])
    place = lambda p: "%.7f,%.7f" % p
    return ('<?xml version="1.0" encoding="UTF-8"?><DirectionsResponse><status>OK</status><route><summary>%s</summary><leg>'
            '<duration><value>%d</value><text>%s</text></duration><distance><value>%d</value><text>%.1f km</text></distance>'
            '<start_location><lat>%.7f</lat><lng>%.7f</lng></start_location><end_location><lat>%.7f</lat><lng>%.7f</lng></end_location>'
            '<start_address>%s</start_address><end_address>%s</end_address></leg>'
            '<overview_polyline><points>%s</points></overview_polyline></route></DirectionsResponse>'
            % (place(start) + " - " + place(end), seconds, duration, meters, meters / 1000.0, start[0], start[1], end[0], end[1],
               place(start), place(end), html.escape(points)))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def url(self):
        return "http://%s%s" % (self.headers.get("Host", "127.0.0.1"), urlsplit(self.path).path)

    def send(self, code, text, ctype="text/xml; charset=utf-8"):
        data = text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_file(self, path):
        try:
            self.send_response(200)
            self.send_header("Content-Type", "application/octet-stream")
            self.send_header("Content-Length", str(os.path.getsize(path)))
            self.end_headers()
            with open(path, "rb") as f:
                while True:
                    chunk = f.read(1024 * 1024)
                    if not chunk:
                        break
                    self.wfile.write(chunk)
        finally:
            os.remove(path)

    def service(self):
        return self.server.mirror if urlsplit(self.path).path.lower().endswith("mirror.asmx") else self.server.sync

    def do_GET(self):
        if urlsplit(self.path).query.lower() == "wsdl":
            self.send(200, wsdl(self.url(), self.service().METHODS))
        elif urlsplit(self.path).path == "/maps/api/directions/xml":
            self.send(200, directions_xml(urlsplit(self.path).query))
        else:
            self.send(404, "not found", "text/plain")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length)
        if self.headers.get("Content-Encoding", "").lower() == "gzip" and body[:2] == b"\x1f\x8b":
            body = zlib.decompress(body, 16 + zlib.MAX_WBITS)
        method, params = parse_request(body, self.headers.get("SOAPAction"))
        server = self.service()
        self.server.sync.request_url = self.url()
        try:
            result = server.call(method, params)
            if isinstance(result, RawFile):
                self.send_file(result)
            else:
                self.send(200, result_envelope(method, result))
        except SoapFault as e:
            self.send(500, fault_envelope(str(e)))

    def log_message(self, fmt, *args):
        sys.stderr.write("[syncserver] %s\n" % (fmt % args))


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: syncserver.py PORT [DATABASE_FILE] [--master-key KEY]")
    args = sys.argv[1:]
    master_key = None
    if "--master-key" in args:
        i = args.index("--master-key")
        master_key = args[i + 1]
        del args[i:i + 2]
    port = int(args[0])
    db_path = args[1] if len(args) > 1 else os.path.join(HERE, "syncserver.db")
    sync = SyncServer(db_path)
    sync.master_key = master_key
    sync.request_url = ""
    httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    httpd.sync = sync
    httpd.mirror = MirrorServer(sync, os.path.splitext(db_path)[0] + "-mirror")
    sys.stderr.write("[syncserver] listening on http://127.0.0.1:%d/Sync.asmx (database %s), mirror service on /Mirror.asmx (folder %s)\n"
                     % (port, db_path, httpd.mirror.root))
    httpd.serve_forever()


if __name__ == "__main__":
    main()
