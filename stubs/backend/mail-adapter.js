// Part of the backend stand-in replacing the real Parse server: an email adapter that sends nothing
// but writes each mail (e.g. the password-reset mail) as a text file into ./mail for a person to read.
const fs = require('fs');
const path = require('path');

const dir = path.join(__dirname, 'mail');

module.exports = {
    sendMail({ to, subject, text }) {
        fs.mkdirSync(dir, { recursive: true });
        const name = new Date().toISOString().replace(/[:.]/g, '-') + '-' + String(to).replace(/[^\w@.-]/g, '_') + '.txt';
        return fs.promises.writeFile(path.join(dir, name), `To: ${to}\nSubject: ${subject}\n\n${text}\n`);
    }
};
