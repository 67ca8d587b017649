"""Stand-in for the app's server, which can't be had: keeps members, balances, recharges, top-ups,
requests, bank accounts and discount rates in memory from seed.json and computes each reply.

Each request is a JSON object as the whole POST body, with MethodName, UserID (the member's mobile)
and Password. Status "0" is success; anything else comes with "Error Description". A period is
the seven days ending today, Count periods back.

    python3 stubs/server.py [port]      (port 8642 by default, on this machine)
"""
import json
import os
import sys
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")) as seed_file:
    SEED = json.load(seed_file)
MEMBERS = {m["Mobile"]: dict(m) for m in SEED["members"]}
RATES = SEED["rates"]
LOCK = Lock()


def dated(rows):
    return [dict(r, Date=date.today() - timedelta(days=r["DaysAgo"])) for r in rows]


RECHARGES = dated(SEED["recharges"])
TOPUPS = dated(SEED["topups"])


class Refused(Exception):
    pass


def money(value):
    return "%.2f" % value


def commission(recharge):
    return recharge["Amount"] * RATES[recharge["Service"]].get(recharge["Operator"], 0) / 100


def period(req, rows, member):
    """The member's rows in the period Count weeks back, newest first, and the period's label."""
    end = date.today() - timedelta(days=7 * int(req.get("Count", 0)))
    start = end - timedelta(days=6)
    label = start.strftime("%d/%m/%Y") + " - " + end.strftime("%d/%m/%Y")
    found = [r for r in rows if r["Member"] == member["MemberID"] and start <= r["Date"] <= end]
    if not found:
        raise Refused("No records found for this period", label)
    return sorted(found, key=lambda r: r["Date"], reverse=True), label


def amount_of(req, member=None):
    amount = float(req.get("Amount", ""))
    if amount <= 0:
        raise Refused("Invalid amount")
    if member is not None and amount > member["Balance"]:
        raise Refused("Insufficient balance")
    return amount


def login(req, member):
    return [{"MemberID": member["MemberID"], "Name": member["Name"]}]


def getbalance(req, member):
    return [{"Balance": money(member["Balance"])}]


def gettotalearning(req, member):
    rows, label = period(req, RECHARGES, member)
    days = {}
    for r in rows:
        day = days.setdefault(r["Date"].isoformat(), [0, 0])
        day[0] += r["Amount"]
        day[1] += commission(r)
    return {"Date": label, "Total_Sales": money(sum(d[0] for d in days.values())),
            "Total_Charges": money(sum(d[1] for d in days.values())),
            "data": [{"Date": k, "Sales": money(v[0]), "Charges": money(v[1])} for k, v in days.items()]}


def earningofday(req, member):
    day = datetime.strptime(req.get("Date", ""), "%d/%m/%Y").date()
    rows = [r for r in RECHARGES if r["Member"] == member["MemberID"] and r["Date"] == day]
    if not rows:
        raise Refused("No recharges on this day")
    return {"data": [{"MobileNo": r["MobileNo"], "RechargeAmount": money(r["Amount"]),
                      "totalcom": money(commission(r))} for r in rows]}


def rechargehistory(req, member):
    rows, label = period(req, RECHARGES, member)
    return {"Date": label, "data": [{"Date": r["Date"].isoformat(), "MobileNo": r["MobileNo"],
                                     "Amount": money(r["Amount"])} for r in rows]}


def fundrequesthistory(req, member):
    rows, label = period(req, TOPUPS, member)
    return {"Date": label, "data": [{"Date": r["Date"].isoformat(), "Topup": money(r["Amount"]),
                                     "Status": r["Status"]} for r in rows]}


def memberdownline(req, member):
    rows = [m for m in MEMBERS.values() if m["Parent"] == member["MemberID"]]
    if not rows:
        raise Refused("No retailers found")
    return {"data": [{"Mobile": m["Mobile"], "Name": m["Name"], "Balance": money(m["Balance"])} for m in rows]}


def transferfunddownline(req, member):
    retailer = MEMBERS.get(req.get("ToMobileNumber"))
    if retailer is None or retailer["Parent"] != member["MemberID"]:
        raise Refused("Retailer not found")
    if req.get("TransactionPassword") != member["TxnPassword"]:
        raise Refused("Invalid transaction password")
    amount = amount_of(req, member)
    member["Balance"] -= amount
    retailer["Balance"] += amount
    TOPUPS.append({"Member": retailer["MemberID"], "Date": date.today(), "Amount": amount, "Status": "Success"})
    return [{"Description": "Rs %s transferred to %s" % (money(amount), retailer["Name"])}]


def fundrequest(req, member):
    amount = amount_of(req)
    TOPUPS.append({"Member": member["MemberID"], "Date": date.today(), "Amount": amount, "Status": "Pending"})
    return [{"Description": "Topup request of Rs %s submitted" % money(amount)}]


def GetCompanyDetails(req, member):
    return [SEED["company"]]


def GetBankDetails(req, member):
    return SEED["banks"]


def GetDiscountStructure(req, member):
    rates = RATES.get(req.get("Service"))
    if rates is None:
        raise Refused("Unknown service")
    return {"data": [{"Operator": k, "Discount": money(v)} for k, v in rates.items()]}


METHODS = {f.__name__: f for f in (
    login, getbalance, gettotalearning, earningofday, rechargehistory, fundrequesthistory, memberdownline,
    transferfunddownline, fundrequest, GetCompanyDetails, GetBankDetails, GetDiscountStructure)}
# Methods whose reply is a JSON array; the others reply with one object.
ARRAY_REPLIES = {"login", "getbalance", "transferfunddownline", "fundrequest", "GetCompanyDetails", "GetBankDetails"}


def reply(req):
    name = req.get("MethodName")
    method = METHODS.get(name)
    try:
        if method is None:
            raise Refused("Unknown method")
        member = MEMBERS.get(req.get("UserID"))
        if member is None or member["Password"] != req.get("Password"):
            raise Refused("Invalid mobile number or password")
        with LOCK:
            result = method(req, member)
        if isinstance(result, list):
            return [dict(r, Status="0") for r in result]
        return dict(result, Status="0")
    except (Refused, ValueError) as refused:
        error = {"Status": "1", "Error Description": refused.args[0] if isinstance(refused, Refused) else "Invalid request"}
        if len(refused.args) > 1:
            error["Date"] = refused.args[1]
        return [error] if name in ARRAY_REPLIES else error


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            request = json.loads(body)
        except ValueError:
            request = {}
        data = json.dumps(reply(request)).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8642
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stub server on port %d" % port, flush=True)
    server.serve_forever()
